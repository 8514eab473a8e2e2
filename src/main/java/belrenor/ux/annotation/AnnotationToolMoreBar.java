/*
 * Shows a small popup holding an auto-clean switch and a history row. It slides in when shown and
 * closes itself after a delay. Timer threads only post STARTANIMATION and then TIMEROUT to a
 * Handler. The Handler plays the reverse slide and dismisses the popup on the thread that built
 * it. Taps and switch changes go out through sigClickEvent as a view id plus a boolean.
 * bHoldViewBar stops the countdown until it is toggled off again.
 */
package belrenor.ux.annotation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Timer;
import java.util.TimerTask;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.libj.SignalSlot;
import com.kyleduo.switchbutton.SwitchButton;

public class AnnotationToolMoreBar extends PopupWindow implements View.OnClickListener {
	private Context mContext;
	private SwitchButton mSwitch;
	private LinearLayout mlayout;
	private ImageView mImageUp, mImageDown;
	
	/**
	 * DISAPPEARTIME is the idle time in ms before the popup closes itself. ANMATIONTIME is both
	 * the slide duration and the gap between the two Handler messages.
	 */
	private static final int DISAPPEARTIME = 6000;
	private static final int ANMATIONTIME = 200;
	private static final int STARTANIMATION = 2;
	private static final int TIMEROUT = 3;
	
	private Handler handler;
	/**
	 * Both values are fractions of the popup's own height. show slides from mfFrom to mfTo, and
	 * the exit animation runs from mfTo back to mfFrom.
	 */
	private float mfFrom,mfTo;
	/**
	 * Listeners receive the clicked view id and a boolean: false for the history row, the new
	 * checked state for the switch.
	 */
	public SignalSlot.Signal sigClickEvent = new SignalSlot.Signal(Integer.TYPE, Boolean.TYPE);
	private Timer mTimer;
	
	private boolean bHoldViewBar = false;
	
	public AnnotationToolMoreBar(Context context) {
		this(context, null);
	}
	
	@SuppressLint("HandlerLeak")
	public AnnotationToolMoreBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		View view = View.inflate(context, R.layout.annotation_tool_more_bar, null);
		mSwitch = (SwitchButton) view.findViewById(R.id.switch_auto_clean);
		mlayout = (LinearLayout) view.findViewById(R.id.linearLayout_anno_history);
		mImageUp = (ImageView) view.findViewById(R.id.imageView_anno_more_up);
		mImageDown = (ImageView) view.findViewById(R.id.imageView_anno_more_down);
		mSwitch.setSelected(false);
		setContentView(view);
		setFocusable(false);
		
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		
		// Gives the popup a blank background drawable, which PopupWindow needs on older platforms
		// before outside touches can dismiss it.
		Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		BitmapDrawable draw = new BitmapDrawable(b);
		setBackgroundDrawable(draw);
		
		setOutsideTouchable(true);
		
		// The Handler is bound to the looper of the constructing thread, so the animation and
		// dismiss below run there even though Timer threads trigger them.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case STARTANIMATION:
					// Reverse of the entry slide: in normal mode it goes from 0 to -1, moving the
					// content up by its full height before the dismiss arrives.
					TranslateAnimation ta = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, mfTo,
							Animation.RELATIVE_TO_SELF, mfFrom);
					ta.setDuration(ANMATIONTIME);
					AnimationSet as = new AnimationSet(true);
					as.addAnimation(ta);
					getContentView().startAnimation(as);
					break;
				case TIMEROUT:
					AnnotationToolMoreBar.this.dismiss();
				default:
					break;
				}
			}
		};
		
		mlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The history row reports false, then starts the same slide-out and dismiss as a
				// timeout.
				sigClickEvent.emit(R.id.linearLayout_anno_history,false);
				dismissToolBar();
			}
		});
		
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sigClickEvent.emit(R.id.switch_auto_clean, isChecked);
				// Each switch change restarts the full 6000 ms countdown.
				startTimer();
			}
		});
	}

	/**
	 * Builds only the bare PopupWindow: no content view, Handler or listeners are set up by this
	 * constructor.
	 */
	public AnnotationToolMoreBar(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Replaces any pending countdown and does nothing while held. The task sends STARTANIMATION,
	 * sleeps 200 ms so the slide can finish, then sends TIMEROUT from finally, so the dismiss is
	 * sent even if the sleep is interrupted.
	 */
	public void startTimer(){
		if(mTimer != null){
			stopTimer();
		}
		if(bHoldViewBar){
			return;
		}
		mTimer = new Timer();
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

	public void setSwitchSelected(boolean isSelect){
		mSwitch.setChecked(isSelect);
	}
	
	/**
	 * Returns a fixed 220 dp in pixels instead of a measured size. getHeight likewise gives 101
	 * dp, which show subtracts to place the popup.
	 */
	@Override
	public int getWidth() {
		return Common.dip2px(mContext, 220);
	}
	
	@Override
	public int getHeight() {
		return Common.dip2px(mContext, 101);
	}
	
	public void stopTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Same slide-then-dismiss sequence as the countdown, but with no delay. The Timer here is a
	 * local, so stopTimer cannot cancel it.
	 */
	public void dismissToolBar() {
		if (isShowing()) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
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
			}, 0);
		}
	}
	
	/**
	 * isNormal picks the up arrow and a slide from -1 (above) to 0, or the down arrow and a slide
	 * from +1. In normal mode the top edge is offsetY minus the height. For example, with offsetY
	 * 500 and 101 dp = 303 px, the top edge lands at 197. Below API 19 the status bar height is
	 * added, and the other mode measures y from the bottom.
	 */
	public void show(View view,int offsetX,int offsetY, boolean isNormal){
		if(isNormal){
			mImageUp.setVisibility(View.VISIBLE);
			mImageDown.setVisibility(View.GONE);
			mfFrom = -1.0f;
			mfTo = 0.0f;
		}else{
			mImageUp.setVisibility(View.GONE);
			mImageDown.setVisibility(View.VISIBLE);
			mfFrom = 1.0f;
			mfTo = 0.0f;
		}
		// A popup that is already showing only gets its arrow and slide direction updated and its
		// countdown restarted.
		if (!isShowing()) {
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, mfFrom,
					Animation.RELATIVE_TO_SELF, mfTo);
			ta.setDuration(ANMATIONTIME);
			AnimationSet as = new AnimationSet(true);
			as.addAnimation(ta);
			getContentView().startAnimation(as);
			if (isNormal) {
				if (Build.VERSION.SDK_INT >= 19) {
					showAtLocation(view, Gravity.NO_GRAVITY, offsetX, offsetY - getHeight() );
				} else {
					showAtLocation(view, Gravity.NO_GRAVITY, offsetX, offsetY - getHeight() + Common.getVisiableStatusBarHeight(view.getContext()));
				}
			}else{
				showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, offsetX, offsetY - getHeight());
			}
		}
		startTimer();
	}
	
	public void show(View view, boolean isNormal) {
		show(view, 0, 0, isNormal);
	}
	
	/**
	 * Each call flips the hold. Holding cancels the countdown, and releasing it starts a fresh
	 * 6000 ms.
	 */
	public void setBHoldViewBar() {
		bHoldViewBar = !bHoldViewBar;
		if(bHoldViewBar){
			stopTimer();
		}else{
			startTimer();
		}
	}

	@Override
	public void onClick(View v) {
		// Any click on a view wired to this listener closes the popup, whatever its id.
		v.getId();
		dismissToolBar();
	}
}
