/*
 * Drives a long-press drag from onTouchEvent. ACTION_DOWN copies the event and schedules
 * mLongClickRunnable for 500 ms later, and an up or cancel before then removes it. When the
 * runnable fires, it sets the static AnimationHelper.isDrag, stops parents from intercepting,
 * vibrates, and starts the drag toward the listener's target view. After that, moves are forwarded
 * to AnimationHelper.dragView, and up or cancel reports the drop with the layout's tag as the
 * index, then clears the shared drag state. Because that state is static in AnimationHelper, every
 * instance sees the same flag.
 */
package belrenor.ux;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import belrenor.castbox.controller.R;

/**
 * Starts dragging its imageView_mapping_thumbnail child after a 500 ms hold and drops it on the
 * view from setOnDropListener. setActivity must be called first, because the long-press runnable uses
 * mActivity.
 */
public class LongPressDragLinearLayout extends LinearLayout {
    /**
     * getTargetView must return a DragAndDropView, because it is cast to that type when the drag
     * starts and ends.
     */
    public interface OnDropListener{
        void onDrop(MotionEvent event, int index);
        View getTargetView();
    }

    private Activity mActivity;

    /**
     * A copy made with obtain, because the framework reuses the event it delivers. It serves as
     * the drag's starting point when the runnable fires.
     */
    private MotionEvent mStartEvent;

    private OnDropListener mOnDropListener;



    public LongPressDragLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LongPressDragLinearLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public LongPressDragLinearLayout(Context context) {
        this(context,null);
    }

    public void setActivity(Activity activity){
        mActivity = activity;
    }



    /**
     * Created on the constructing thread's looper, so the long-press runnable runs on that same
     * thread.
     */
    private Handler mHandler = new Handler();

    private Runnable mLongClickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // 在这里调用长按事件
            Log.v("ccc", "长按500毫秒");

            // long click here
            // 获取到系统震动服务
            AnimationHelper.isDrag = true;
            // Keeps parent views from taking the rest of the gesture once dragging has begun.
            LongPressDragLinearLayout.this.requestDisallowInterceptTouchEvent(true);
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(25);
            }

            if (AnimationHelper.isDrag ) {

                if (mOnDropListener != null) {
                    View srcView = (View) findViewById(R.id.imageView_mapping_thumbnail);
                    ((DragAndDropView) mOnDropListener.getTargetView()).initDrag();
                    AnimationHelper.initDrag(mActivity, mOnDropListener.getTargetView(), srcView, mStartEvent);
                    AnimationHelper.dragView(mActivity, srcView, mStartEvent, null);
                }
            }
        }
    };


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Log.v("ccc","onTouchEvent:"+event.getAction()+", "+event.getX()+":"+event.getY()+" "+event.getRawX()+":"+event.getRawY());
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                mStartEvent = MotionEvent.obtain(event);
                // Hold threshold: a touch released within 500 ms never starts a drag.
                mHandler.postDelayed(mLongClickRunnable, 500);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Moves before the long press fires are passed only to the base view.
                if (AnimationHelper.isDrag && mOnDropListener != null) {
                    AnimationHelper.dragView(mActivity, findViewById(R.id.imageView_mapping_thumbnail), event, mOnDropListener.getTargetView());
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                // Cancels a pending long press so a short tap never starts a drag.
                mHandler.removeCallbacks(mLongClickRunnable);
                if (AnimationHelper.isDrag)
                {
                    if (mOnDropListener != null) {
                        // The tag must be an Integer. A null tag throws a NullPointerException on
                        // unboxing, and any other type throws a ClassCastException.
                        mOnDropListener.onDrop(event, (Integer) getTag());
                        ((DragAndDropView) mOnDropListener.getTargetView()).exitDrag();
                    }

                    AnimationHelper.isDrag = false;
                    AnimationHelper.mDragView = null;
                    AnimationHelper.clearView(mActivity);
                    requestDisallowInterceptTouchEvent(false);
                    // Returning here skips super.onTouchEvent, so the end of a drag is not also
                    // handled as a tap by the base view.
                    return true;
                }
                break;
            }
            default:
                break;
        }

        // For ACTION_DOWN, this return value decides whether the rest of the gesture reaches this
        // view, so the layout must be clickable for moves and the release to arrive.
        return super.onTouchEvent(event);
    }

    public void setOnDropListener(OnDropListener onDropListener) {
        this.mOnDropListener = onDropListener;
    }

}
