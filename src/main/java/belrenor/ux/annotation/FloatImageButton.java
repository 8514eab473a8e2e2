/*
 * Image button placed in a WindowManager window that the user can drag. It fades after a period
 * without touches and reports confirmed single taps to a listener. A Timer checks idle time every
 * 3 s and posts the check to a main-thread Handler. setParams must be called before any drag,
 * because onScroll writes into mParams. The timer is cancelled on detach and restarted on
 * reattach.
 */
package belrenor.ux.annotation;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import java.util.Timer;
import java.util.TimerTask;

public class FloatImageButton extends ImageButton {
	private WindowManager wm;
	private WindowManager.LayoutParams mParams;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * The first idle check runs 1 s after start and then every 3 s, so the fade appears between 5
	 * and 8 s after the last touch.
	 */
	private static int delay = 1000;
	private static int period = 3000;
	/**
	 * Time of the last touch in ms. A value of 0 turns the fade off, but setLastTime cannot set it
	 * because it ignores values of 0 or less.
	 */
	private long nLastTime;
	private Handler mHandler;
	private int nAlpha;
	private GestureDetector gestureDetector;
	private OnSingleTapConfirmedListener onSingleTapConfirmedListener;

	public FloatImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public FloatImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FloatImageButton(Context context) {
		super(context);
		init(context);
	}
	
	public void setOnSingleTapConfirmedListener(OnSingleTapConfirmedListener onSingleTapConfirmedListener) {
		this.onSingleTapConfirmedListener = onSingleTapConfirmedListener;
	}
	
	private void init(Context context){
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		gestureDetector = new GestureDetector(context, new OnGestureListener());
		mHandler = new Handler();
		
		nLastTime = System.currentTimeMillis();
		startTimer();
	}

	public void setLastTime(long lasttime) {
		if (lasttime > 0) {
			nLastTime = lasttime;
		}
	}

	public void setParams(WindowManager.LayoutParams wmParams) {
		mParams = wmParams;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch resets the idle clock and restores full opacity on the 0 to 255 alpha scale.
		nLastTime = System.currentTimeMillis();
		this.setAlpha(255);

		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN :
				Log.e("floatview", "ACTION_DOWN");
				setSelected(true);
				break;
			case MotionEvent.ACTION_UP :
				Log.e("floatview", "ACTION_UP");
				setSelected(false);
				break;
		}
		return gestureDetector.onTouchEvent(event);
	}
	
	private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		/**
		 * Returning true from onDown makes the detector keep tracking the gesture, so it can later
		 * report scrolls and confirmed taps.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Keeps the window horizontally centred on the finger with its bottom edge at the
			// finger. For example, width 100 and rawX 400 give x 350.
			mParams.x = (int) (e2.getRawX() - mParams.width / 2);
			mParams.y = (int) (e2.getRawY() - mParams.height);
			try {
				// Any failure to move the window is printed and the drag goes on.
				wm.updateViewLayout(FloatImageButton.this, mParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// The tap counts as handled only when a listener is set.
			if (onSingleTapConfirmedListener != null) {
				onSingleTapConfirmedListener.onSingleTapConfirmed(FloatImageButton.this);
				Log.e("floatview", "onSingleTapConfirmed");
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Called from init and on reattach. A TimerTask can be scheduled only once, so both fields
	 * must be cleared by stopTimer before any second call.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					// Timer threads cannot touch the view, so the alpha check is posted to
					// mHandler, created in init.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// Fades to 135 only when a last-touch time is recorded and 5000 ms or
							// more have passed since it.
							if (nLastTime != 0 && System.currentTimeMillis() - nLastTime >= 5000) {
								setAlpha(135);
							}
						}
					});
				}
			};
		}

		if (mTimer != null && mTimerTask != null){
			mTimer.schedule(mTimerTask, delay, period);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor has already started the timer, so only a reattach after stopTimer
		// schedules it again.
		if (mTimer == null) {
			startTimer();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Cancelled before detaching so no further check is scheduled against a view that has left
		// its window.
		stopTimer();
		super.onDetachedFromWindow();
	}
	
	private void stopTimer(){
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	public interface OnSingleTapConfirmedListener {
		
		public void onSingleTapConfirmed(View view);
	}
}
