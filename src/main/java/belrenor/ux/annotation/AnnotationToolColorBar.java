/*
 * Shows a popup bar of colour swatches for the annotation pens, reports the picked colour, and
 * hides itself on a timer. show places the popup above or below an anchor, slides its content in,
 * and starts a six-second Timer. The timer runs on its own thread, so it posts STARTANIMATION and,
 * 200 ms later, TIMEROUT to the Handler created in the constructor; the Handler plays the reverse
 * slide and then dismisses the popup. A swatch click frames that swatch, emits the current draw
 * type and colour index on sigColor, and starts the same slide-out at once. mType decides whether
 * white and black are offered and how wide the popup reports itself.
 */
package belrenor.ux.annotation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.Timer;
import java.util.TimerTask;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.libj.SignalSlot;
import belrenor.ux.NoTextImageBtn;

public class AnnotationToolColorBar extends PopupWindow implements View.OnClickListener {

    /**
     * Colour indices emitted on sigColor and accepted by setColorFrameByIndex; note that blue is 2
     * and green is 3.
     */
    private static final int RED = 0;
    private static final int YELLOW = 1;
    private static final int GREEN = 3;
    private static final int BLUE = 2;
    private static final int WHITE = 4;
    private static final int BLACK = 5;

    private Timer mTimer;
    private static final int ANMATIONTIME = 200;    //进入和消失的动画的动画时间
    private static final int DISAPPEARTIME = 6000;  //显示消失的时间

    /**
     * Handler message codes; the timer tasks send STARTANIMATION first, and TIMEROUT follows after
     * ANMATIONTIME.
     */
    private static final int TIMEROUT = 3;    //在工具栏显示一定时间后消失的msg
    private static final int STARTANIMATION = 2;    //开始动画

    /**
     * Vertical start and end of the slide-in, as fractions of the content's own height, set by
     * show; the slide-out animates from mfTo back to mfFrom.
     */
    private float mfFrom;
    private float mfTo;

    /**
     * Draw type sent with each colour on sigColor and read by getWidth; it starts as the normal
     * pen.
     */
    private WBShareCommon.DrawType mType = WBShareCommon.DrawType.DT_NORMALPEN;

    /**
     * Emits (DrawType, colour index), where the index is one of the constants above, e.g.
     * (DT_NORMALPEN, 3) for green.
     */
    public SignalSlot.Signal sigColor = new SignalSlot.Signal(WBShareCommon.DrawType.class, int.class);

    public AnnotationToolColorBar(Context context) {
        super(context);
    }

    /**
     * While true the auto-hide timer is stopped; setBHoldViewBar toggles it.
     */
    private boolean bHoldViewBar = false;

    @SuppressLint("HandlerLeak")
    public AnnotationToolColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent because the PopupWindow takes the content through setContentView
        // below.
        View contentView = View.inflate(context, R.layout.annotation_tool_color_bar, null);

        mContext = context;

        mRed = (NoTextImageBtn) contentView.findViewById(R.id.imageView_anno_clr_red);
        mRed.setOnClickListener(this);


        mYellow = (NoTextImageBtn) contentView.findViewById(R.id.imageView_anno_clr_yellow);
        mYellow.setOnClickListener(this);

        mGreen = (NoTextImageBtn) contentView.findViewById(R.id.imageView_anno_clr_green);
        mGreen.setOnClickListener(this);

        mBlue = (NoTextImageBtn) contentView.findViewById(R.id.imageView_anno_clr_blue);
        mBlue.setOnClickListener(this);


        mWhite = (NoTextImageBtn) contentView.findViewById(R.id.imageView_anno_clr_white);
        mWhite.setOnClickListener(this);

        mBlack = (NoTextImageBtn) contentView.findViewById(R.id.imageView_anno_clr_black);
        mBlack.setOnClickListener(this);

        mImageUp = (ImageView) contentView.findViewById(R.id.imageView_anno_color_up);
        mImageDown = (ImageView) contentView.findViewById(R.id.imageView_anno_color_down);


        setContentView(contentView);


        // The popup is not focusable, so it does not take key focus from the window beneath it.
        setFocusable(false);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // PopupWindow relies on a non-null background on older platforms for outside touches to
        // dismiss it; this 20x20 bitmap only serves as that background.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        BitmapDrawable draw = new BitmapDrawable(bitmap);
        setBackgroundDrawable(draw);

        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // dismiss and the animation run there even though the timers post from their own threads.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TIMEROUT:

                        dismiss();

                        break;

                    case STARTANIMATION:
                        // Slide-out: the same translation as in show but reversed, from mfTo to
                        // mfFrom; for a top bar, 0 to -1 moves the content up by its full height
                        // over 200 ms.
                        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, mfTo,
                                Animation.RELATIVE_TO_SELF, mfFrom);
                        ta.setDuration(ANMATIONTIME);
                        AnimationSet as = new AnimationSet(true);
                        as.addAnimation(ta);
                        getContentView().startAnimation(as);
                        break;

                    default:
                        break;
                }

            }
        };
    }


    public AnnotationToolColorBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    Handler handler;

    /**
     * Restarts the countdown. Any earlier timer is cancelled first, so each call to show pushes
     * the hide back to 6 s after that call.
     */
    public void startTimer() {
        if (null != mTimer) {
            stopTimer();
        }
        mTimer = new Timer();
        // After DISAPPEARTIME the timer thread requests the slide-out, sleeps ANMATIONTIME so it
        // can play, then requests dismissal; the finally block sends TIMEROUT even if the sleep is
        // interrupted.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(STARTANIMATION);
                try {
                    Thread.sleep(ANMATIONTIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(TIMEROUT);
                }
            }
        }, DISAPPEARTIME);
    }

    public void stopTimer() {
        if (null != mTimer) {
            // Timer.cancel only drops tasks that have not begun; a run already in progress still
            // posts both messages.
            mTimer.cancel();
            mTimer = null;
        }
    }


    @Override
    public int getHeight() {
        // A fixed 72 passed through Common.dip2px; show subtracts this from yOffset to place the
        // bar.
        return Common.dip2px(mContext, 72);
    }

    @Override
    public int getWidth() {
        // 62 per visible swatch. The highlight pen has white and black hidden by setmType, so 4
        // swatches give 248; otherwise 6 swatches give 372. The result is passed through
        // Common.dip2px.
        int num;
        if (mType == WBShareCommon.DrawType.DT_HIGHLIGHTPEN) {
            num = 4;
        } else {
            num = 6;
        }
        return Common.dip2px(mContext, 62 * num);
    }

    private ImageView mImageUp;
    private ImageView mImageDown;

    private NoTextImageBtn mRed;
    private NoTextImageBtn mYellow;
    private NoTextImageBtn mGreen;
    private NoTextImageBtn mBlue;
    private NoTextImageBtn mWhite;
    private NoTextImageBtn mBlack;

    private Context mContext;

    /**
     * 获取画笔的类型
     */
    public WBShareCommon.DrawType getmType() {
        return mType;
    }

    /**
     * 设置画笔的类型
     *
     * @param mType 画笔的类型
     * @see WBShareCommon.DrawType
     */
    public void setmType(WBShareCommon.DrawType mType) {
        this.mType = mType;
        // Only the highlight and normal pens change swatch visibility; any other draw type keeps
        // whatever the previous call left.
        if (mType == WBShareCommon.DrawType.DT_HIGHLIGHTPEN) {
            mWhite.setVisibility(View.GONE);
            mBlack.setVisibility(View.GONE);
        } else if (mType == WBShareCommon.DrawType.DT_NORMALPEN) {
            mWhite.setVisibility(View.VISIBLE);
            mBlack.setVisibility(View.VISIBLE);
        }
    }

    public void setColorImage(int nIndex) {
    }

    public void show(View parent, int xOffset, int yOffset, boolean isTop) {
        // With isTop the up arrow shows and the content slides in from one height above (-1 to 0);
        // otherwise the down arrow shows and it slides in from one height below (1 to 0).
        if (isTop) {
            mImageUp.setVisibility(View.VISIBLE);
            mImageDown.setVisibility(View.GONE);
            mfFrom = -1.0f;
            mfTo = 0.0f;
        } else {
            mImageUp.setVisibility(View.GONE);
            mImageDown.setVisibility(View.VISIBLE);
            mfFrom = 1.0f;
            mfTo = 0.0f;
        }
        // Only a hidden bar is animated and positioned; if it is already showing, only the arrows
        // and slide fractions change and the timer restarts.
        if (!isShowing()) {
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, mfFrom,
                    Animation.RELATIVE_TO_SELF, mfTo);
            ta.setDuration(ANMATIONTIME);
            AnimationSet as = new AnimationSet(true);
            as.addAnimation(ta);
            getContentView().startAnimation(as);
            // With isTop, NO_GRAVITY measures yOffset from the top, so subtracting getHeight puts
            // the bar's top 72 scaled units above the anchor y; before API 19 the value from
            // Common.getVisiableStatusBarHeight is added back. Otherwise LEFT|BOTTOM gravity
            // measures yOffset from the bottom edge.
            if (isTop) {
                if (Build.VERSION.SDK_INT >= 19)
                    showAtLocation(parent, Gravity.NO_GRAVITY, xOffset, yOffset - getHeight());
                else
                    showAtLocation(parent, Gravity.NO_GRAVITY, xOffset, yOffset - getHeight() + Common.getVisiableStatusBarHeight(parent.getContext()));
            } else
                showAtLocation(parent, Gravity.LEFT | Gravity.BOTTOM, xOffset, yOffset - getHeight());
        }
        startTimer();
    }

    public void show(View parent, boolean isTop) {

        show(parent, 0, 0, isTop);
    }


    /**
     * Hides at once with the same slide-out and dismiss as the timer, using a one-shot Timer with
     * zero delay; does nothing when the bar is not showing.
     */
    public void dismissToolBar() {
        if (isShowing()) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    //发送开始动画的
                    handler.sendEmptyMessage(STARTANIMATION);
                    try {
                        Thread.sleep(ANMATIONTIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        handler.sendEmptyMessage(TIMEROUT);
                    }

                }
            }, 0);
        }
    }


    //	pin下的显示颜色栏不做消失
    public void setBHoldViewBar() {
        // Each call flips the hold: holding stops the countdown so the bar stays up, and releasing
        // starts a fresh 6 s countdown.
        this.bHoldViewBar = !bHoldViewBar;
        if (bHoldViewBar) stopTimer();
        else startTimer();
    }


    @Override
    public void onClick(View view) {

        // The frame is drawn before emitting, so the clicked swatch is already marked when the bar
        // next appears after sliding away through dismissToolBar.
        setColorFrameById(view.getId());

        switch (view.getId()) {
            case R.id.imageView_anno_clr_red:
                sigColor.emit(mType, RED);
                break;

            case R.id.imageView_anno_clr_yellow:
                sigColor.emit(mType, YELLOW);
                break;

            case R.id.imageView_anno_clr_blue:
                sigColor.emit(mType, BLUE);
                break;

            case R.id.imageView_anno_clr_green:
                sigColor.emit(mType, GREEN);
                break;

            case R.id.imageView_anno_clr_white:
                sigColor.emit(mType, WHITE);
                break;
            case R.id.imageView_anno_clr_black:
                sigColor.emit(mType, BLACK);
                break;
            default:
                break;
        }
        dismissToolBar();
    }

    public void setColorFrameById(int id) {
        // A fresh LayerDrawable is loaded on each call; at most one branch below matches the id,
        // so one drawable is enough.
        LayerDrawable layerDrawable = (LayerDrawable) (mContext.getResources()
                .getDrawable(R.drawable.anno_color_combination));
        // The matching swatch gets the combination drawable with its colour layer replaced, and
        // every other swatch gets its plain colour, so an unknown id leaves every swatch plain.
        if (id == R.id.imageView_anno_clr_red) {
            layerDrawable.setDrawableByLayerId(R.id.anno_color_combination_color,
                    mContext.getResources().getDrawable(R.drawable.anno_color_red));
            mRed.setImageDrawable(layerDrawable);
        } else {
            mRed.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anno_color_red));
        }
        if (id == R.id.imageView_anno_clr_yellow) {
            layerDrawable.setDrawableByLayerId(R.id.anno_color_combination_color,
                    mContext.getResources().getDrawable(R.drawable.anno_color_yellow));
            mYellow.setImageDrawable(layerDrawable);
        } else {
            mYellow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anno_color_yellow));
        }
        if (id == R.id.imageView_anno_clr_blue) {
            layerDrawable.setDrawableByLayerId(R.id.anno_color_combination_color,
                    mContext.getResources().getDrawable(R.drawable.anno_color_blue));
            mBlue.setImageDrawable(layerDrawable);
        } else {
            mBlue.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anno_color_blue));
        }
        if (id == R.id.imageView_anno_clr_green) {
            layerDrawable.setDrawableByLayerId(R.id.anno_color_combination_color,
                    mContext.getResources().getDrawable(R.drawable.anno_color_green));
            mGreen.setImageDrawable(layerDrawable);
        } else {
            mGreen.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anno_color_green));
        }
        if (id == R.id.imageView_anno_clr_white) {
            layerDrawable.setDrawableByLayerId(R.id.anno_color_combination_color,
                    mContext.getResources().getDrawable(R.drawable.anno_color_white));
            mWhite.setImageDrawable(layerDrawable);
        } else {
            mWhite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anno_color_white));
        }
        if (id == R.id.imageView_anno_clr_black) {
            layerDrawable.setDrawableByLayerId(R.id.anno_color_combination_color,
                    mContext.getResources().getDrawable(R.drawable.anno_color_black));
            mBlack.setImageDrawable(layerDrawable);
        } else {
            mBlack.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anno_color_black));
        }
    }

    public void setColorFrameByIndex(int nIndex) {
        // Marks swatches the same way as setColorFrameById but keyed by colour index; for example,
        // nIndex 2 frames the blue swatch, and an index outside 0 to 5 leaves all swatches plain.
        LayerDrawable layerDrawable = (LayerDrawable) (mContext.getResources()
                .getDrawable(R.drawable.anno_color_combination));
        if (nIndex == RED) {
            layerDrawable.setDrawableByLayerId(R.id.anno_color_combination_color,
                    mContext.getResources().getDrawable(R.drawable.anno_color_red));
            mRed.setImageDrawable(layerDrawable);
        } else {
            mRed.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anno_color_red));
        }
        if (nIndex == YELLOW) {
            layerDrawable.setDrawableByLayerId(R.id.anno_color_combination_color,
                    mContext.getResources().getDrawable(R.drawable.anno_color_yellow));
            mYellow.setImageDrawable(layerDrawable);
        } else {
            mYellow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anno_color_yellow));
        }
        if (nIndex == BLUE) {
            layerDrawable.setDrawableByLayerId(R.id.anno_color_combination_color,
                    mContext.getResources().getDrawable(R.drawable.anno_color_blue));
            mBlue.setImageDrawable(layerDrawable);
        } else {
            mBlue.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anno_color_blue));
        }
        if (nIndex == GREEN) {
            layerDrawable.setDrawableByLayerId(R.id.anno_color_combination_color,
                    mContext.getResources().getDrawable(R.drawable.anno_color_green));
            mGreen.setImageDrawable(layerDrawable);
        } else {
            mGreen.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anno_color_green));
        }
        if (nIndex == WHITE) {
            layerDrawable.setDrawableByLayerId(R.id.anno_color_combination_color,
                    mContext.getResources().getDrawable(R.drawable.anno_color_white));
            mWhite.setImageDrawable(layerDrawable);
        } else {
            mWhite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anno_color_white));
        }
        if (nIndex == BLACK) {
            layerDrawable.setDrawableByLayerId(R.id.anno_color_combination_color,
                    mContext.getResources().getDrawable(R.drawable.anno_color_black));
            mBlack.setImageDrawable(layerDrawable);
        } else {
            mBlack.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anno_color_black));
        }
    }

}
