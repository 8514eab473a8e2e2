/*
 * Turns a stream of Android touch events into higher-level gestures for one listener: one- and
 * two-finger taps, double taps and long presses, one-finger moves and swipes, two-finger drags and
 * pinch zooms, and three-finger vertical movement reported as mouse-wheel steps. onTouchEvent is
 * the single entry point. It updates shared flags, schedules delayed messages on a GestureHandler
 * to time presses, long presses and taps, and feeds each event to an ExpandScaleGestureDetector.
 * It then hands any movement to onScroll. The scale listener writes mStage and the span fields,
 * and onScroll reads them to choose between drag and zoom for two fingers. Timed messages and the
 * double-tap confirmation run on the handler's looper, so callbacks can arrive after onTouchEvent
 * has returned.
 */
package belrenor.common;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State carries across events: one instance must see every event of a touch sequence in order,
 * from ACTION_DOWN to ACTION_UP or ACTION_CANCEL, because flags set on the down are read on later
 * moves and ups.
 */
public class ExpandGestureDetector {

	private static final String TAG = "ExpandGestureDetector";

	/**
	 * Static, so every instance shares it; each onTouchEvent call overwrites it with the caller's
	 * zoom argument. Zoom clamping measures against it, and two-finger drags are held back while
	 * it is exactly 1 and no zoom has happened since the fingers landed.
	 */
	public static float mCurrentToOriginalScaleFactor = 1.0f;

	/**
	 * Focus movement since the last recorded focus, taken as last minus current, so it is positive
	 * when the fingers move left or up; onScroll negates it before calling onDrag.
	 */
	private float scrollX, scrollY;

	private static final int LONGPRESS_TIMEOUT = ViewConfiguration
			.getLongPressTimeout();
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration
			.getDoubleTapTimeout();

	/**
	 * Message codes for mHandler; GestureHandler.handleMessage switches on them and throws on any
	 * other code.
	 */
	private static final int SHOW_PRESS = 1;
	private static final int LONG_PRESS = 2;
	private static final int TAP = 3;
	private static final int TWO_FINGERS_LONG_PRESS = 4;
	private static final int TWO_FINGERS_TAP = 5;

	/**
	 * Bounds for the accumulated zoom factor used by zoomRangeControlAndZoom; both can be changed
	 * through the setters below.
	 */
	private float SCALE_MAX = 4f;
	private float SCALE_MIN = 0.5f;

	private final Handler mHandler;
	private final OnExpandGestureListener mListener;

	private ExpandScaleGestureDetector mScaleGestureDetector = null;

	/**
	 * Highest pointer count since ACTION_DOWN; set to 1 on down and to 0 on up or cancel;
	 * ACTION_UP uses it to pick one- or two-finger tap bookkeeping.
	 */
	private int mMaxPointsCount = 0;
	private int mLastPointsCount = 0;
	private int mCurrentPointsCount;

	/**
	 * Wall-clock milliseconds from System.currentTimeMillis, not event times; they are compared
	 * against SAME_DOWN_TIME and SAME_UP_TIME.
	 */
	private long mLastDownTime = -1;
	private long mLastPointerUpTime = -1;

	private boolean mIsSameUp;
	private boolean mIsPointerUp;
	private boolean mIsUp;

	/**
	 * Positions of pointers 0 and 1 at the previous event, used by onScroll to get each finger's
	 * own step between events.
	 */
	private float mLastFirstX;
	private float mLastFirstY;
	private float mLastSecondX;
	private float mLastSecondY;

	/**
	 * A second finger landing within 35 ms of the first counts as a simultaneous two-finger down;
	 * the same delay holds back a one-finger double tap. An up within 15 ms of a pointer-up counts
	 * as a same-time lift.
	 */
	private static final long SAME_DOWN_TIME = 35;
	private static final long SAME_UP_TIME = 15;
	private boolean mPointerUPLongPress;

	/**
	 * Units follow checkSwipe: the distance is in dips and the time in ms, so 2000 means 2000 dips
	 * per second; a swipe also needs at least 200 dips and must be decided within 100 ms of the
	 * down.
	 */
	private static final float SWIPE_VELOCITY = 2000;
	private boolean mbSwipe;

	private boolean mbCheckingSwipe;
	private static final int SWIPE_CHECK_DIS = 200;
	private static final long SWIPE_CHECK_TIMEOUT = 100L;
	/**
	 * One-finger points buffered while a swipe is still possible; setNotSwipe replays them as
	 * moves if the swipe check fails.
	 */
	private List<PointF> mSwipePoints = new ArrayList<PointF>();
	/**
	 * Bit mask of step directions seen so far during the swipe check, built from the constants in
	 * checkSwipe.
	 */
	private int mLastSwipeDirection;
	private PointF mLastTouchPoint;
	private long mSwipeBeginTime;
	/**
	 * False while a run of onMove(1, false, ...) calls is open; a closing onMove(1, true, ...) is
	 * sent when a second finger arrives or the finger lifts, and the flag returns to true.
	 */
	private boolean mIsSendMoveUP = true;

	/**
	 * Squared slops, so checks compare squared distances and need no square root.
	 */
	private int mTouchSlopSquare;
	private int mDoubleTapTouchSlopSquare;
	private int mDoubleTapSlopSquare;
	private boolean mAlwaysInBiggerTapRegion;

	/**
	 * Private copies made with MotionEvent.obtain and recycled before each replacement; the TF
	 * pair serves two-finger double-tap tests.
	 */
	private MotionEvent mCurrentDownEvent;
	private MotionEvent mPreviousUpEvent;

	private MotionEvent mTFCurrentDownEvent;
	private MotionEvent mTFPreviousUpEvent;

	private boolean mStillDown;
	private boolean mInLongPress;
	private boolean mDeferConfirmSingleTap;

	private boolean mTFInLongPress;
	private boolean mDeferConfirmTFSingleTap;

	private boolean mAlwaysInTapRegion;
	private boolean mAlwaysInTFTapRegion;
	private boolean mAlwaysInTFBiggerTapRegion;

	private boolean mIsDoubleTapping;
	private boolean mIsTFDoubleTapping;

	private float mLastFocusX;
	private float mLastFocusY;
	private float mDownFocusX;
	private float mDownFocusY;

	/**
	 * Focus of the two fingers at the last simultaneous two-finger down; two-finger tap and
	 * long-press callbacks report this point.
	 */
	private float mMidX;
	private float mMidY;

	/**
	 * Anchor for three-finger scrolling; every 30 px of focus movement away from it sends one
	 * onScrollMouse step and moves the anchor to the current focus.
	 */
	private float mLastScrollFocusY;
	private static final int SCROLL_INTERVAL = 30;


	/**
	 * Pointer positions for indexes 0, 1 and 2 taken at ACTION_POINTER_DOWN; they are the origins
	 * for the per-finger slop checks of multi-finger taps.
	 */
	private float mDownX, mDownY;
	private float mPointerDownX, mPointerDownY;
	private float mThirdDownX, mThirdDownY;

	private boolean mIsLongpressEnabled;

	/**
	 * Runs TapTimerTask on the timer's own thread, which then posts its work to mHandler.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask = null;
	private boolean mIsPointerDown;

	/**
	 * Set when the pointer count becomes 2 and on scale end; the next onScale call then re-seeds
	 * its span baselines instead of zooming.
	 */
	private boolean mIsCanScale = false;

	/**
	 * Spans from the scale detector; their ratio mCurrentTempSpan / mPreSpan is the zoom step
	 * passed to onZoom.
	 */
	private float mPreSpan;
	private float mCurrentTempSpan;
	private float mcurrentTempScale;
	/**
	 * True from the moment two fingers land until a zoom is dispatched; while it is true and the
	 * scale factor is exactly 1, two-finger drags are not sent.
	 */
	private boolean mIsRetouchAndNotZoom = true;

	private boolean mIsOnScaleBegin;
	private boolean mIsTFMoving = false;

	private boolean mIsOnScrollEnabled = false;
	private boolean mIsRejudgeScroll = true;
	/**
	 * Recomputed after every event: true only with exactly two pointers, no swipe, and no one- or
	 * two-finger long press or double tap in progress. It gates two-finger drag and zoom in
	 * onScroll and in onScale.
	 */
	private boolean mbFramControl;
	private boolean mIsMaybeScale = false;
	/**
	 * 0 until the scale detector calls onScale, 1 while scaling, 2 after onScaleEnd; reset to 0 on
	 * ACTION_DOWN. onScroll branches on it.
	 */
	private int mStage = 0;

	/**
	 * Coordinates are view pixels. onScrollMouse gets 1 when three fingers move up and 2 when they
	 * move down. onSwipe gets 1 right, 2 left, 4 up or 8 down, or 0 when no bit on the winning
	 * axis is set.
	 */
	public interface OnExpandGestureListener {
		void onShowPress(int fingerCount, float x, float y);

		void onMove(int fingerCount, boolean isUP, float x, float y);

		void onScrollMouse(int dir);

		void onTap(int fingerCount, int tapCount, float x, float y);

		void onLongPress(int fingerCount, float x, float y);

		void onDrag(float distanceX, float distanceY);

		void onSwipe(int dir);

		void onZoom(float scale, float x, float y);

		void onCheckFrame();
	}

	/**
	 * Raises the shared factor to 1 only when it is below 1; larger values are left alone.
	 */
	private void resetScale() {
		if (mCurrentToOriginalScaleFactor < 1) {
			mCurrentToOriginalScaleFactor = 1;
		}
	}

	public ExpandGestureDetector(Context context, OnExpandGestureListener listener) {
		this(context, listener, null);
	}

	/**
	 * Builds the same detector as the three-argument constructor; the rotation flag plays no part
	 * in the setup.
	 */
	public ExpandGestureDetector(Context context, OnExpandGestureListener listener,
			Handler handler, boolean bDisableRotation) {
		this(context, listener, handler);
	}

	/**
	 * With a handler, timed callbacks run on that handler's looper. Without one, the no-argument
	 * Handler constructor binds to the calling thread's looper, so that thread must have a Looper.
	 */
	public ExpandGestureDetector(Context context, OnExpandGestureListener listener, Handler handler) {
		if (handler != null) {
			mHandler = new GestureHandler(handler);
		} else {
			mHandler = new GestureHandler();
		}
		mListener = listener;
		init(context);
	}

	/**
	 * Throws NullPointerException when no listener is given. A null context falls back to the
	 * static ViewConfiguration touch slop and a fixed 100 px double-tap slop; for example a slop
	 * of 8 px gives a squared slop of 64.
	 */
	private void init(Context context) {
		if (mListener == null) {
			throw new NullPointerException(
					"OnGestureListener must not be null");
		}
		
		mIsLongpressEnabled = true;
		mIsRejudgeScroll = true;
		int touchSlop, doubleTapSlop, doubleTapTouchSlop;
		if (context == null) {
			touchSlop = ViewConfiguration.getTouchSlop();
			doubleTapTouchSlop = touchSlop;
			doubleTapSlop = 100;
		} else {
			final ViewConfiguration configuration = ViewConfiguration
					.get(context);
			touchSlop = configuration.getScaledTouchSlop();
			doubleTapTouchSlop = touchSlop;
			doubleTapSlop = configuration.getScaledDoubleTapSlop();
		}
		mTouchSlopSquare = touchSlop * touchSlop;
		mDoubleTapTouchSlopSquare = doubleTapTouchSlop * doubleTapTouchSlop;
		mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;

		mScaleGestureDetector = new ExpandScaleGestureDetector(context,
				new ExpandScaleGestureListener());
	}

	public void setIsLongpressEnabled(boolean isLongpressEnabled) {
		mIsLongpressEnabled = isLongpressEnabled;
	}

	public boolean isLongpressEnabled() {
		return mIsLongpressEnabled;
	}

	/**
	 * Always returns true, so the caller treats every event as consumed. The zoom argument is the
	 * content's current scale. The order is: compute focus, handle the action, recompute
	 * mbFramControl, feed the scale detector, then run onScroll once if movement was recorded.
	 */
	public boolean onTouchEvent(MotionEvent ev, float zoom) {

		float scrollScale = zoom;
		mCurrentToOriginalScaleFactor = scrollScale;

		final int action = ev.getAction();
		mCurrentPointsCount = ev.getPointerCount();

		// The pointer that is lifting is left out of the focus. For example, with pointers at x
		// 100, 200 and 300 and index 2 lifting, focusX is 300 / 2 = 150.
		boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
		final int skipIndex = pointerUp ? ev.getActionIndex() : -1;
		float sumX = 0, sumY = 0;
		final int count = ev.getPointerCount();
		for (int i = 0; i < count; i++) {
			if (skipIndex == i)
				continue;
			sumX += ev.getX(i);
			sumY += ev.getY(i);
		}
		final int div = pointerUp ? count - 1 : count;
		final float focusX = sumX / div;
		final float focusY = sumY / div;

		// Any change in finger count forces a fresh slop check from a new down focus; reaching two
		// fingers also arms the span re-seeding in onScale and clears the zoom and move flags.
		if (mLastPointsCount != mCurrentPointsCount) {
			mIsRejudgeScroll = true;

			if (mCurrentPointsCount == 2) {
				mIsCanScale = true;

				mIsRetouchAndNotZoom = true;
				mIsTFMoving = false;
				mIsOnScaleBegin = false;
			}
		}
		mLastPointsCount = mCurrentPointsCount;

		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {
			mLastDownTime = System.currentTimeMillis();
			mMaxPointsCount = 1;
			mIsSameUp = false;
			mIsUp = false;
			mIsPointerUp = false;
			mIsPointerDown = false;

			mPointerUPLongPress = false;

			mIsOnScrollEnabled = false;

			mSwipeBeginTime = mLastDownTime;

			if (mListener != null) {
				// A pending TAP means the previous tap is still inside the double-tap timeout;
				// removing it drops that tap's single-tap report.
				boolean hadTapMessage = mHandler.hasMessages(TAP);
				if (hadTapMessage)
					mHandler.removeMessages(TAP);
				if ((mCurrentDownEvent != null)
						&& (mPreviousUpEvent != null)
						&& hadTapMessage
						&& isConsideredDoubleTap(mCurrentDownEvent,
								mPreviousUpEvent, ev, true)) {
					// The double tap is not sent at once. The task waits SAME_DOWN_TIME (35 ms)
					// and reports it only if no second finger came down meanwhile, so a quick
					// two-finger touch is not taken as a one-finger double tap. The task hands
					// its work to the handler's thread, where the touch events run.
					mTimerTask = new TapTimerTask();
					if (mTimer != null) {
						mTimer.schedule(mTimerTask, SAME_DOWN_TIME);
					}
				} else {
					// Not a double tap: TAP fires after DOUBLE_TAP_TIMEOUT and then reports a
					// single tap if the finger is up, or defers the report to ACTION_UP.
					mHandler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
				}
			}

			mLastFocusX = focusX;
			mDownFocusX = focusX;
			mLastFocusY = focusY;
			mDownFocusY = focusY;

			if (mCurrentDownEvent != null) {
				mCurrentDownEvent.recycle();
			}
			// A private copy is kept because handler callbacks later read this down event's
			// coordinates.
			mCurrentDownEvent = MotionEvent.obtain(ev);

			mAlwaysInTapRegion = true;
			mAlwaysInBiggerTapRegion = true;
			mStillDown = true;
			mInLongPress = false;
			mDeferConfirmSingleTap = false;
			mTFInLongPress = false;
			// LONG_PRESS fires at down time plus tap timeout plus long-press timeout; with 100 ms
			// and 500 ms that is 600 ms after the down, unless movement, an up or a second finger
			// removes it first.
			if (mIsLongpressEnabled) {
				mHandler.removeMessages(LONG_PRESS);
				mHandler.sendEmptyMessageAtTime(LONG_PRESS,
						mCurrentDownEvent.getDownTime() + TAP_TIMEOUT
								+ LONGPRESS_TIMEOUT);
			}
			mHandler.sendEmptyMessageAtTime(SHOW_PRESS,
					mCurrentDownEvent.getDownTime() + TAP_TIMEOUT);

			mIsSendMoveUP = true;

			mbFramControl = false;
			mbSwipe = false;
			if (mSwipePoints == null) {
				mSwipePoints = new ArrayList<PointF>();
			}
			// Swipe checking restarts with the down point as its first sample.
			mSwipePoints.clear();
			mLastTouchPoint = new PointF(ev.getX(), ev.getY());
			mbCheckingSwipe = true;
			mLastSwipeDirection = 0;
			mSwipePoints.add(mLastTouchPoint);

			mStage = 0;
			mIsTFMoving = false;
			mIsMaybeScale = true;
			mIsOnScaleBegin = false;
		}
			break;
		case MotionEvent.ACTION_MOVE: {

			// Two or more fingers close any open one-finger move run before anything else.
			if ((mCurrentPointsCount >= 2) && (!mIsSendMoveUP)) {
				mIsSendMoveUP = true;
				mListener.onMove(1, true, ev.getX(), ev.getY());
			}

			// Movement during a long press is not reported.
			if (mInLongPress || mTFInLongPress) {
				break;
			}

			scrollX = mLastFocusX - focusX;
			scrollY = mLastFocusY - focusY;

			// During a double tap the scroll delta is computed but not used for scrolling.
			if (mIsDoubleTapping || mIsTFDoubleTapping) {
				break;
			}

			// Until the slop is passed, focus movement is measured from the down focus. For
			// example, with a squared slop of 64, a shift of (6, 6) gives 72, which starts
			// scrolling and ends the one-finger tap.
			if (mIsRejudgeScroll) {
				final int deltaX = (int) (focusX - mDownFocusX);
				final int deltaY = (int) (focusY - mDownFocusY);
				int distance = (deltaX * deltaX) + (deltaY * deltaY);

				// With two or three fingers, each finger is checked against its own down position;
				// any one past the slop cancels the pending two-finger tap and long press.
				if (mCurrentPointsCount == 2 || mCurrentPointsCount == 3) {
					final int deltaXFirst = (int) (ev.getX(0) - mDownX);
					final int deltaYFirst = (int) (ev.getY(0) - mDownY);
					final int deltaXSecond = (int) (ev.getX(1) - mPointerDownX);
					final int deltaYSecond = (int) (ev.getY(1) - mPointerDownY);

					int firstDistance = (deltaXFirst * deltaXFirst)
							+ (deltaYFirst * deltaYFirst);
					int secondDistance = (deltaXSecond * deltaXSecond)
							+ (deltaYSecond * deltaYSecond);

					int thirdDistance = 0;
					if (mCurrentPointsCount == 3) {
						final int deltaXThird = (int) (ev.getX(2) - mThirdDownX);
						final int deltaYThird = (int) (ev.getY(2) - mThirdDownY);
						thirdDistance = (deltaXThird * deltaXThird)
								+ (deltaYThird * deltaYThird);
					}

					if ((firstDistance > mTouchSlopSquare)
							|| (secondDistance > mTouchSlopSquare)
							|| (mCurrentPointsCount == 3 && thirdDistance > mTouchSlopSquare)) {
						mAlwaysInTFTapRegion = false;
						mHandler.removeMessages(TWO_FINGERS_TAP);
						mHandler.removeMessages(TWO_FINGERS_LONG_PRESS);
					}

					if ((firstDistance > mDoubleTapTouchSlopSquare)
							|| (secondDistance > mDoubleTapTouchSlopSquare)
							|| (mCurrentPointsCount == 3 && thirdDistance > mDoubleTapTouchSlopSquare)) {
						mAlwaysInTFBiggerTapRegion = false;
					}
				}

				// The scroll delta was taken against the down focus, so the first onScroll carries
				// the whole movement since the down; later deltas are measured from here.
				if (distance > mTouchSlopSquare) {
					mIsOnScrollEnabled = true;
					mLastFocusX = focusX;
					mLastFocusY = focusY;
					mIsRejudgeScroll = false;
					mLastScrollFocusY = mDownFocusY;

					mAlwaysInTapRegion = false;
					mHandler.removeMessages(TAP);
					mHandler.removeMessages(SHOW_PRESS);
					mHandler.removeMessages(LONG_PRESS);
				}
				if (distance > mDoubleTapTouchSlopSquare) {
					mAlwaysInBiggerTapRegion = false;
				}
			} else {
				// After the slop, any step of at least 1 px on either axis triggers onScroll and
				// moves the baseline; smaller steps add up because the baseline stays put.
				if (Math.abs(scrollX) >= 1f || Math.abs(scrollY) >= 1f) {
					mIsOnScrollEnabled = true;
					mLastFocusX = focusX;
					mLastFocusY = focusY;
				}
			}

		}
			break;
		case MotionEvent.ACTION_UP: {

			mStillDown = false;
			mIsUp = true;
			// For a two-finger gesture, mIsSameUp is true when this up comes within 15 ms of the
			// pointer-up.
			if (mMaxPointsCount == 2) {

				mIsSameUp = (System.currentTimeMillis() - mLastPointerUpTime < SAME_UP_TIME) ? true
						: false;

				if (!mIsTFDoubleTapping && mTFInLongPress) {
					mHandler.removeMessages(TWO_FINGERS_TAP);
					mTFInLongPress = false;
				}

				if (mTFPreviousUpEvent != null) {
					mTFPreviousUpEvent.recycle();
				}
				mTFPreviousUpEvent = MotionEvent.obtain(ev);
			} else if (mMaxPointsCount == 1) {

				// A TAP message that fired while the finger was still down set
				// mDeferConfirmSingleTap, so the single tap is reported now; after a long press
				// nothing is sent.
				if (!mIsDoubleTapping) {
					if (mInLongPress) {

						mHandler.removeMessages(TAP);
						mInLongPress = false;

					} else if (mAlwaysInTapRegion) {

						if (mDeferConfirmSingleTap && mListener != null) {
							mListener.onTap(1, 1, ev.getX(), ev.getY());
						}
					}
				}

				if (mPreviousUpEvent != null) {
					mPreviousUpEvent.recycle();
				}
				mPreviousUpEvent = MotionEvent.obtain(ev);
			}

			// Clears all per-gesture tap state and pending press messages whatever the finger
			// count, so the next ACTION_DOWN starts clean.
			mIsDoubleTapping = false;
			mDeferConfirmSingleTap = false;
			mHandler.removeMessages(SHOW_PRESS);
			mHandler.removeMessages(LONG_PRESS);

			mIsTFDoubleTapping = false;
			mDeferConfirmTFSingleTap = false;
			mHandler.removeMessages(TWO_FINGERS_LONG_PRESS);

			mMaxPointsCount = 0;
			mLastPointsCount = 0;
			mIsRejudgeScroll = true;

			// Closes any open one-finger move run with a final up position.
			if (!mIsSendMoveUP) {
				mIsSendMoveUP = true;
				mListener.onMove(1, true, ev.getX(), ev.getY());
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL: {
			// Drops every pending message and tap flag; the counters are reset here as on
			// ACTION_UP.
			cancel();
			mMaxPointsCount = 0;
			mLastPointsCount = 0;
			mIsRejudgeScroll = true;

		}
			break;

		case MotionEvent.ACTION_POINTER_DOWN: {
			mIsPointerDown = true;

			// A second finger stops a pending one-finger double-tap confirmation; the posted
			// runnable also checks mIsPointerDown in case the task already ran.
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}

			// The focus jumps when a finger joins, so scroll baselines restart from the new focus.
			mLastFocusX = focusX;
			mDownFocusX = focusX;
			mLastFocusY = focusY;
			mDownFocusY = focusY;

			if (mCurrentPointsCount == 2) {
				mDownX = ev.getX(0);
				mDownY = ev.getY(0);
				mPointerDownX = ev.getX(1);
				mPointerDownY = ev.getY(1);
			} else if (mCurrentPointsCount == 3) {
				mDownX = ev.getX(0);
				mDownY = ev.getY(0);
				mPointerDownX = ev.getX(1);
				mPointerDownY = ev.getY(1);
				mThirdDownX = ev.getX(2);
				mThirdDownY = ev.getY(2);
				mListener.onCheckFrame();
				Log.e(TAG, "onCheckFrame");
			}

			if (mMaxPointsCount < mCurrentPointsCount) {
				mMaxPointsCount = mCurrentPointsCount;
			}

			// Two-finger tap logic only runs for gestures that have never had more than two
			// pointers.
			if (mMaxPointsCount == 2) {

				mbCheckingSwipe = false;

				if (mInLongPress || mIsDoubleTapping) {
					break;
				}

				// A second finger ends any one-finger tap or long-press candidate.
				cancelTaps();

				boolean isSameDown = (System.currentTimeMillis() - mLastDownTime < SAME_DOWN_TIME) ? true
						: false;

				// With no finger lifted since the down, the pair counts as a two-finger touch only
				// if both landed within SAME_DOWN_TIME. After a lift, a finger put back continues
				// only if a two-finger long press or double tap was active, and even then
				// isSameDown ends false, so only a quick first pair reaches the tap code below.
				if (!mIsPointerUp || mIsUp) {

					if (!isSameDown) {
						cancelTFTaps();
						break;
					}

				} else {

					if (!mPointerUPLongPress) {
						cancelTFTaps();
						break;
					}

					if (isSameDown) {
						isSameDown = false;

					}
				}

				// Mirrors the one-finger down path, but a two-finger double tap is sent at once
				// instead of after a delay.
				if (isSameDown) {

					if (mListener != null) {
						boolean hadTapMessage = mHandler
								.hasMessages(TWO_FINGERS_TAP);
						if (hadTapMessage)
							mHandler.removeMessages(TWO_FINGERS_TAP);
						if ((mTFCurrentDownEvent != null)
								&& (mTFPreviousUpEvent != null)
								&& hadTapMessage
								&& isConsideredDoubleTap(mTFCurrentDownEvent,
										mTFPreviousUpEvent, ev, false)) {

							mIsTFDoubleTapping = true;
							Log.e(TAG, "2 Double tap");
							// mMidX and mMidY are assigned further down, so this call reports the
							// midpoint of the previous two-finger down.
							mListener.onTap(2, 2, mMidX, mMidY);

						} else {
							mHandler.sendEmptyMessageDelayed(TWO_FINGERS_TAP,
									DOUBLE_TAP_TIMEOUT);
						}
					}

					if (mTFCurrentDownEvent != null) {
						mTFCurrentDownEvent.recycle();
					}
					mTFCurrentDownEvent = MotionEvent.obtain(ev);

					mMidX = focusX;
					mMidY = focusY;

					mAlwaysInTFTapRegion = true;
					mAlwaysInTFBiggerTapRegion = true;
					mStillDown = true;
					mTFInLongPress = false;
					mDeferConfirmTFSingleTap = false;
					// No two-finger long press is scheduled during a two-finger double tap.
					if (mIsLongpressEnabled) {
						mHandler.removeMessages(TWO_FINGERS_LONG_PRESS);
						if (!mIsTFDoubleTapping) {
							mHandler.sendEmptyMessageAtTime(
									TWO_FINGERS_LONG_PRESS,
									mTFCurrentDownEvent.getDownTime()
											+ TAP_TIMEOUT + LONGPRESS_TIMEOUT);
						}
					}

				} else {
					cancelTFTaps();
				}
			} else {
				// A third finger cancels two-finger taps unless a two-finger long press or double
				// tap is already running.
				if (!mTFInLongPress && !mIsTFDoubleTapping) {
					cancelTFTaps();
				}
			}

		}
			break;

		case MotionEvent.ACTION_POINTER_UP: {
			mIsPointerUp = true;

			mLastFocusX = focusX;
			mDownFocusX = focusX;
			mLastFocusY = focusY;
			mDownFocusY = focusY;

			// A lift during a two-finger long press or double tap is recorded, so a finger put
			// back can keep that gesture.
			if (mMaxPointsCount == 2) {

				mLastPointerUpTime = System.currentTimeMillis();

				if (mTFInLongPress || mIsTFDoubleTapping) {
					mPointerUPLongPress = true;
				} else {
					mHandler.removeMessages(TWO_FINGERS_LONG_PRESS);
					mTFInLongPress = false;
				}

			}

			// The pointer count still includes the lifting finger, so this fires when two fingers
			// drop to one.
			if (mCurrentPointsCount == 2) {
				mListener.onCheckFrame();
				Log.e(TAG, "onCheckFrame");
			}
		}
			break;
		}

		// Recomputed after the action switch so that the scale detector and onScroll below see
		// this event's value.
		if (mCurrentPointsCount == 2 && !mbSwipe) {

			if (mInLongPress || mIsDoubleTapping) {
				mbFramControl = false;
			} else if (mTFInLongPress || mIsTFDoubleTapping) {
				mbFramControl = false;
			} else {
				mbFramControl = true;
			}
		} else {

			mbFramControl = false;
		}

		if (mbFramControl) {
			// Until two-finger movement starts, the saved positions follow each event; the first
			// two-finger onScroll therefore sees zero per-finger steps and the next one measures
			// from here.
			if (!mIsTFMoving) {
				mLastFirstX = ev.getX(0);
				mLastFirstY = ev.getY(0);
				mLastSecondX = ev.getX(1);
				mLastSecondY = ev.getY(1);
			}
		}

		// The scale detector runs before onScroll, so an onScale call can change mStage, the spans
		// and mIsMaybeScale for this same event.
		mScaleGestureDetector.onTouchEvent(ev);

		// The flag is cleared first, so onScroll runs at most once per event.
		if (mIsOnScrollEnabled) {
			mIsOnScrollEnabled = false;
			onScroll(ev, scrollX, scrollY, focusX, focusY);
		}

		return true;
	}

	/**
	 * Routes movement by pointer count: one finger goes to the swipe check or onMove, two fingers
	 * to drag or zoom by mStage, three fingers to mouse-wheel steps. Nothing is sent once a swipe
	 * has been reported.
	 */
	private boolean onScroll(MotionEvent e2, float distanceX,
			float distanceY, float focusX, float focusY) {

		if (!mbSwipe) {

			if (e2.getPointerCount() == 1) {
				mbFramControl = false;
				mLastTouchPoint = new PointF(e2.getX(0), e2.getY(0));
				if (mbCheckingSwipe) {
					mSwipePoints.add(mLastTouchPoint);
					checkSwipe();
				} else {

					mIsSendMoveUP = false;
					mListener.onMove(1, false, e2.getX(), e2.getY());
				}

			} else if (e2.getPointerCount() == 2) {
				if (mbFramControl) {

					mIsTFMoving = true;

					// Per-finger steps between this event and the last. Matching signs on both
					// axes mean the fingers move together (a drag); opposite signs on both axes
					// mean they move apart or together (a pinch).
					float fX1 = e2.getX(0) - mLastFirstX;
					float fX2 = e2.getX(1) - mLastSecondX;
					float fY1 = e2.getY(0) - mLastFirstY;
					float fY2 = e2.getY(1) - mLastSecondY;
					mLastFirstX = e2.getX(0);
					mLastFirstY = e2.getY(0);
					mLastSecondX = e2.getX(1);
					mLastSecondY = e2.getY(1);

					switch (mStage) {
					// Stage 0 has seen no scale callback yet; on top of the same-direction rule, a
					// drag needs a zoom to have happened since the fingers landed, or a factor
					// other than 1.
					case 0:

						// drag only when both fingers move the same way on both axes
						if (!(mIsRetouchAndNotZoom && mCurrentToOriginalScaleFactor == 1)
								&& ((fX1 > 0 && fX2 > 0) || (fX1 < 0 && fX2 < 0))
								&& ((fY1 > 0 && fY2 > 0) || (fY1 < 0 && fY2 < 0))) {

							mListener.onDrag(-distanceX, -distanceY);
						}

						break;
					// Stage 1 without mIsMaybeScale: opposing fingers zoom; otherwise the span
					// must change by more than 5 px to zoom, for example 300 to 307 gives 7, and
					// smaller changes drag.
					case 1:
						if (!mIsMaybeScale) {
							if (((fX1 > 0 && fX2 < 0) || (fX1 < 0 && fX2 > 0))
									&& ((fY1 > 0 && fY2 < 0) || (fY1 < 0 && fY2 > 0))) {
								zoomRangeControlAndZoom(focusX, focusY);
							} else {
								int currentSpan = (int) mCurrentTempSpan;
								int preSpan = (int) mPreSpan;

								if (Math.abs(currentSpan - preSpan) > 5) {
									zoomRangeControlAndZoom(focusX, focusY);
								} else {

									if (mIsRetouchAndNotZoom
											&& mCurrentToOriginalScaleFactor == 1) {

									} else {

										mListener.onDrag(-distanceX,
												-distanceY);
									}
								}
							}
						} else {
							// With mIsMaybeScale, parallel fingers drag and opposing fingers zoom;
							// mixed movement zooms only after onScale has run past its seeding
							// call.
							if (((fX1 > 0 && fX2 > 0) || (fX1 < 0 && fX2 < 0))
									&& ((fY1 > 0 && fY2 > 0) || (fY1 < 0 && fY2 < 0))) {
								if ((mIsRetouchAndNotZoom && mCurrentToOriginalScaleFactor == 1)) {

								} else {

									mListener.onDrag(-distanceX, -distanceY);
								}
							} else if (((fX1 > 0 && fX2 < 0) || (fX1 < 0 && fX2 > 0))
									&& ((fY1 > 0 && fY2 < 0) || (fY1 < 0 && fY2 > 0))) {
								zoomRangeControlAndZoom(focusX, focusY);
							} else {
								if (mIsOnScaleBegin) {
									zoomRangeControlAndZoom(focusX, focusY);
								}
							}

						}
						break;
					// After scale end, every two-finger step drags, even at factor 1.
					case 2:
						mListener.onDrag(-distanceX, -distanceY);

						break;
					}

					// The span is carried forward, so the next zoom ratio covers one event rather
					// than the whole gesture.
					if (mStage == 1) {
						mPreSpan = mCurrentTempSpan;
					}
				}

			} else if (e2.getPointerCount() == 3) {
				// For example, with the anchor at 500 and focus at 465, the delta is 35, so
				// onScrollMouse(1) is sent and the anchor becomes 465; at most one step is sent
				// per event, however far the fingers moved.
				if (focusY < mLastScrollFocusY) {
					final int deltaY = (int) (mLastScrollFocusY - focusY);
					if (deltaY >= SCROLL_INTERVAL) {
						mLastScrollFocusY = focusY;
						mListener.onScrollMouse(1);
					}
				} else {
					final int deltaY = (int) (focusY - mLastScrollFocusY);
					if (deltaY >= SCROLL_INTERVAL) {
						mLastScrollFocusY = focusY;
						mListener.onScrollMouse(2);
					}

				}
			}
		}

		return true;
	}

	/**
	 * Passes a relative ratio to onZoom, clipped so the factor stays within the bounds. For
	 * example, at factor 3.5 with spans 200 to 240 the ratio 1.2 would give 4.2, so it becomes 4 /
	 * 3.5, about 1.143. A factor already at a bound in the step's direction sends nothing. The
	 * shared factor is not changed here; it changes when the caller passes a new zoom.
	 */
	private void zoomRangeControlAndZoom(float focusX, float focusY) {

		float fAimScale = mCurrentTempSpan / mPreSpan;
		if ((mCurrentToOriginalScaleFactor < SCALE_MAX && fAimScale > 1)
				|| (mCurrentToOriginalScaleFactor > SCALE_MIN && fAimScale < 1)) {
			final float endScale = mCurrentToOriginalScaleFactor * fAimScale;

			if (endScale < SCALE_MIN) {
				fAimScale = SCALE_MIN / mCurrentToOriginalScaleFactor;
			}
			if (mCurrentToOriginalScaleFactor * fAimScale > SCALE_MAX) {
				fAimScale = SCALE_MAX / mCurrentToOriginalScaleFactor;
			}

			mIsRetouchAndNotZoom = false;
			mListener.onZoom(fAimScale, focusX, focusY);
		}
	}

	/**
	 * Runs once per one-finger scroll while checking; it ends the check on a reversal or after the
	 * timeout, or reports a swipe once distance and speed are both reached.
	 */
	private void checkSwipe() {

		long currentTime = System.currentTimeMillis();
		int pointCount = mSwipePoints.size();

		final int HORIZONTAL_RIGHT = 0x1;
		final int HORIZONTAL_LEFT = 0x2;
		final int VERTICAL_UP = 0x4;
		final int VERTICAL_DOWN = 0x8;
		boolean bSwipeGeneral = false;
		// With only the down point there is no step yet, so the mask and start time are reset.
		if (pointCount <= 1) {

			mLastSwipeDirection = 0;
			mSwipeBeginTime = currentTime;

		} else {

			final PointF prevPoint = mSwipePoints.get(pointCount - 2);
			final PointF currentPoint = mSwipePoints.get(pointCount - 1);
			// x increasing sets HORIZONTAL_RIGHT and x decreasing sets HORIZONTAL_LEFT. y
			// increasing sets VERTICAL_DOWN and y decreasing sets VERTICAL_UP. Finding the
			// opposite bit of the same axis already set means the finger reversed, which ends
			// swipe checking. The larger axis of each step decides which pair is tested.
			if ((currentPoint.x - prevPoint.x) * (currentPoint.x - prevPoint.x) >= (currentPoint.y - prevPoint.y)
					* (currentPoint.y - prevPoint.y)) {

				if ((int) currentPoint.x - (int) prevPoint.x > 0) {
					if ((mLastSwipeDirection & HORIZONTAL_LEFT) == HORIZONTAL_LEFT) {
						bSwipeGeneral = true;
					} else {

						mLastSwipeDirection |= HORIZONTAL_RIGHT;
					}
				} else if ((int) currentPoint.x - (int) prevPoint.x < 0) {
					if ((mLastSwipeDirection & HORIZONTAL_RIGHT) == HORIZONTAL_RIGHT) {
						bSwipeGeneral = true;
					} else {

						mLastSwipeDirection |= HORIZONTAL_LEFT;
					}
				} else {

					// A zero step along the dominant axis leaves the mask as it is.
					mLastSwipeDirection = mLastSwipeDirection
							| (mLastSwipeDirection & (HORIZONTAL_RIGHT | HORIZONTAL_LEFT));
				}

			} else {

				if ((int) currentPoint.y - (int) prevPoint.y > 0) {
					if ((mLastSwipeDirection & VERTICAL_UP) == VERTICAL_UP) {
						bSwipeGeneral = true;
					} else {

						mLastSwipeDirection |= VERTICAL_DOWN;
					}
				} else if ((int) currentPoint.y - (int) prevPoint.y < 0) {
					if ((mLastSwipeDirection & VERTICAL_DOWN) == VERTICAL_DOWN) {
						bSwipeGeneral = true;
					} else {

						mLastSwipeDirection |= VERTICAL_UP;
					}
				} else {
					mLastSwipeDirection = mLastSwipeDirection
							| (mLastSwipeDirection & (VERTICAL_UP | VERTICAL_DOWN));
				}
			}

			if (bSwipeGeneral) {

				Log.i(TAG, "directionChanged");
				setNotSwipe();

			} else {

				// The distance is measured from the first sample to the latest, in dips, and the
				// speed in dips per second; for example 210 dips in 90 ms gives about 2333, which
				// is a swipe.
				PointF first = mSwipePoints.get(0);
				PointF end = mSwipePoints.get(pointCount - 1);
				float distance = dipsPointDistanceToPoint(first, end);
				float velocity = 1000 * distance / (currentTime - mSwipeBeginTime);
				if (distance >= SWIPE_CHECK_DIS && velocity >= SWIPE_VELOCITY) {
					mbSwipe = true;
					Log.e(TAG, "Swipe ");
					float fx = end.x - first.x;
					float fy = end.y - first.y;
					int dir = 0;
					// The axis comes from the overall displacement, and the direction from the
					// mask bits on that axis; dir stays 0 if no bit on that axis is set.
					if (fx * fx >= fy * fy) {
						if ((mLastSwipeDirection & HORIZONTAL_LEFT) == HORIZONTAL_LEFT) {
							dir = HORIZONTAL_LEFT;
						} else if ((mLastSwipeDirection & HORIZONTAL_RIGHT) == HORIZONTAL_RIGHT) {
							dir = HORIZONTAL_RIGHT;
						}

					} else {

						if ((mLastSwipeDirection & VERTICAL_UP) == VERTICAL_UP) {
							dir = VERTICAL_UP;
						} else if ((mLastSwipeDirection & VERTICAL_DOWN) == VERTICAL_DOWN) {
							dir = VERTICAL_DOWN;
						}
					}

					mListener.onSwipe(dir);
					mbCheckingSwipe = false;
				} else {
					// Still not fast or far enough more than 100 ms after the down, so the gesture
					// falls back to plain moves.
					if (currentTime - mSwipeBeginTime > SWIPE_CHECK_TIMEOUT) {
						Log.i(TAG, "SWIPE_CHECK_TIMEOUT");
						setNotSwipe();
					}
				}
			}
		}
	}

	/**
	 * Acts only while checking, so the buffered points are replayed at most once per down; later
	 * points go straight to onMove from onScroll.
	 */
	private void setNotSwipe() {

		if (mbCheckingSwipe) {
			Log.e(TAG, "no Swipe 111");
			mbCheckingSwipe = false;

			mIsSendMoveUP = false;

			// replay the buffered points as ordinary moves
			for (int i = 0; i < mSwipePoints.size(); i++) {
				mListener.onMove(1, false, mSwipePoints.get(i).x, mSwipePoints.get(i).y);
			}
			mSwipePoints.clear();
		}
	}

	/**
	 * Plain Euclidean distance in pixels.
	 */
	private float pixelsPointDistanceToPoint(PointF point1, PointF point2) {
		float x = point2.x - point1.x;
		float y = point2.y - point1.y;
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Divides the pixel distance by Common.s_Metric.density and adds 0.5; for example 300 px at
	 * density 2 gives 150.5.
	 */
	private float dipsPointDistanceToPoint(PointF point1, PointF point2) {
		float x = point2.x - point1.x;
		float y = point2.y - point1.y;
		return FloatMath.sqrt(x * x + y * y) / Common.s_Metric.density + 0.5f;
	}

	/**
	 * Resets both one- and two-finger tap state and removes every pending message.
	 */
	private void cancel() {
		mHandler.removeMessages(SHOW_PRESS);
		mHandler.removeMessages(LONG_PRESS);
		mHandler.removeMessages(TAP);
		mHandler.removeMessages(TWO_FINGERS_LONG_PRESS);
		mHandler.removeMessages(TWO_FINGERS_TAP);

		mIsDoubleTapping = false;
		mStillDown = false;
		mAlwaysInTapRegion = false;
		mAlwaysInBiggerTapRegion = false;
		mDeferConfirmSingleTap = false;
		if (mInLongPress) {
			mInLongPress = false;
		}

		mIsTFDoubleTapping = false;
		mDeferConfirmTFSingleTap = false;
		mAlwaysInTFTapRegion = false;
		mAlwaysInTFBiggerTapRegion = false;
		if (mTFInLongPress) {
			mTFInLongPress = false;
		}
		mIsSameUp = false;

	}

	/**
	 * Ends one-finger tap, press and long-press candidates; two-finger state is left alone.
	 */
	private void cancelTaps() {
		mHandler.removeMessages(SHOW_PRESS);
		mHandler.removeMessages(LONG_PRESS);
		mHandler.removeMessages(TAP);
		mIsDoubleTapping = false;
		mAlwaysInTapRegion = false;
		mAlwaysInBiggerTapRegion = false;
		mDeferConfirmSingleTap = false;
		if (mInLongPress) {
			mInLongPress = false;
		}
	}

	/**
	 * Ends two-finger tap and long-press candidates, and also removes the one-finger SHOW_PRESS.
	 */
	private void cancelTFTaps() {
		mHandler.removeMessages(SHOW_PRESS);
		mHandler.removeMessages(TWO_FINGERS_LONG_PRESS);
		mHandler.removeMessages(TWO_FINGERS_TAP);
		mIsTFDoubleTapping = false;
		mAlwaysInTFTapRegion = false;
		mAlwaysInTFBiggerTapRegion = false;
		mDeferConfirmTFSingleTap = false;
		if (mTFInLongPress) {
			mTFInLongPress = false;
		}
		mIsSameUp = false;
	}

	/**
	 * A second down counts as a double tap only if the first touch stayed inside the larger tap
	 * region, the gap after the first up is between 40 ms and DOUBLE_TAP_TIMEOUT, and the downs
	 * are within the double-tap slop. For example, a 30 ms gap is rejected.
	 */
	private boolean isConsideredDoubleTap(MotionEvent firstDown,
			MotionEvent firstUp, MotionEvent secondDown, boolean bOneFinger) {

		if (!(bOneFinger ? mAlwaysInBiggerTapRegion
				: mAlwaysInTFBiggerTapRegion)) {
			return false;
		}

		final long deltaTime = secondDown.getEventTime()
				- firstUp.getEventTime();
		if (deltaTime > DOUBLE_TAP_TIMEOUT || deltaTime < 40) {
			return false;
		}

		int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
		int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
		return (deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare);
	}

	/**
	 * Removes TAP so a long press is never also reported as a single tap; mInLongPress then
	 * suppresses movement until the up.
	 */
	private void dispatchLongPress() {

		Log.e(TAG, "1 longpress");

		mHandler.removeMessages(TAP);
		mDeferConfirmSingleTap = false;
		mInLongPress = true;

		mListener.onLongPress(1, mCurrentDownEvent.getX(), mCurrentDownEvent.getY());

	}

	/**
	 * Two-finger counterpart of dispatchLongPress, reported at the stored two-finger midpoint.
	 */
	private void dispatchTFLongPress() {

		Log.e(TAG, "2 longpress");

		mHandler.removeMessages(TWO_FINGERS_TAP);
		mDeferConfirmTFSingleTap = false;
		mTFInLongPress = true;
		mListener.onLongPress(2, mMidX, mMidY);

	}

	public float getSCALE_MAX() {
		return SCALE_MAX;
	}

	/**
	 * No check keeps SCALE_MIN below SCALE_MAX; zoomRangeControlAndZoom relies on callers keeping
	 * them in order.
	 */
	public void setSCALE_MAX(float sCALE_MAX) {
		SCALE_MAX = sCALE_MAX;
	}

	public float getSCALE_MIN() {
		return SCALE_MIN;
	}

	public void setSCALE_MIN(float sCALE_MIN) {
		SCALE_MIN = sCALE_MIN;
	}

	/**
	 * Runs the timed gesture messages on the chosen looper, reading the shared detector fields.
	 */
	private class GestureHandler extends Handler {
		GestureHandler() {
			super();
		}

		GestureHandler(Handler handler) {
			super(handler.getLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PRESS:
				mListener.onShowPress(1, mCurrentDownEvent.getX(),
						mCurrentDownEvent.getY());
				break;

			case LONG_PRESS:
				dispatchLongPress();
				break;
			case TWO_FINGERS_LONG_PRESS:
				dispatchTFLongPress();
				break;
			// TAP fires when no second down came within the double-tap timeout. With the finger
			// up, the single tap is reported now; with it still down, ACTION_UP reports it, and
			// only if the finger stayed inside the tap region.
			case TAP:
				if (mListener != null) {
					if (!mStillDown) {
						Log.e(TAG, "1 tap");
						mListener.onTap(1, 1, mCurrentDownEvent.getX(), mCurrentDownEvent.getY());
					} else {
						mDeferConfirmSingleTap = true;
					}
				}
				break;
			// Only records that the two fingers were still down when the tap timeout passed.
			case TWO_FINGERS_TAP:
				if (mListener != null) {
					if (mStillDown) {
						mDeferConfirmTFSingleTap = true;
					}
				}
				break;

			default:
				throw new RuntimeException("Unknown message " + msg);
			}
		}
	}

	/**
	 * Runs on the Timer thread and posts its work to mHandler, so detector state is touched on the
	 * handler's thread.
	 */
	private class TapTimerTask extends TimerTask {
		public TapTimerTask() {

		}

		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Sends the one-finger double tap only if no second finger came down in the
					// meantime; any pending long press is removed first.
					if (!mIsPointerDown) {
						Log.e(TAG, "1 Double tap");

						mIsDoubleTapping = true;

						mHandler.removeMessages(LONG_PRESS);
						mInLongPress = false;

						mListener.onTap(1, 2, mCurrentDownEvent.getX(), mCurrentDownEvent.getY());
					}
				}
			});
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
		}
	}

	/**
	 * Turns span changes from the scale detector into stage changes and zooms, working with
	 * onScroll through the shared span fields.
	 */
	private class ExpandScaleGestureListener implements
			ExpandScaleGestureDetector.OnExpandScaleGestureListener {

		/**
		 * mTempPreSpan is the span at the previous onScale call; mTempLastScale is that call's
		 * span ratio, compared with the next one.
		 */
		private float mTempPreSpan;
		private float mTempLastScale = 1f;

		@Override
		public boolean onScale(ExpandScaleGestureDetector detector) {

			// Uses the mbFramControl value computed for this same event in onTouchEvent.
			if (mbFramControl) {

				mStage = 1;

				// The first call after two fingers land, or after a scale end, only sets the
				// baselines, so the first ratio starts at 1.
				if (mIsCanScale) {
					mCurrentTempSpan = detector.getCurrentSpan();
					mcurrentTempScale = 1;
					mPreSpan = mCurrentTempSpan;
					mTempPreSpan = mCurrentTempSpan;
					mTempLastScale = 1;
					mIsOnScaleBegin = false;
					mIsMaybeScale = true;
					mIsCanScale = false;
				} else {
					mIsOnScaleBegin = true;
					mCurrentTempSpan = detector.getCurrentSpan();

					// For example, a span going from 200 to 203 gives 1.015; against a last ratio
					// of 1.0 the difference 0.015 is above 0.01, so a scale is likely.
					mcurrentTempScale = mCurrentTempSpan / mTempPreSpan;

					if (mcurrentTempScale - mTempLastScale > 0.01f
							|| mTempLastScale - mcurrentTempScale > 0.01f) {
						mIsMaybeScale = true;
					} else {
						mIsMaybeScale = false;
					}

					// Zooms from here only until the scroll slop is passed; after that, onScroll
					// in stage 1 makes the zoom decisions.
					if (mIsRejudgeScroll) {
						if (mIsRetouchAndNotZoom) {
							cancelTFTaps();
						}

						zoomRangeControlAndZoom(detector.getFocusX(),
								detector.getFocusY());

						mPreSpan = mCurrentTempSpan;
					}

					mTempPreSpan = mCurrentTempSpan;
					mTempLastScale = mcurrentTempScale;
				}
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ExpandScaleGestureDetector detector) {
			return true;
		}

		/**
		 * Stage 2 makes later two-finger moves drag, and re-arms baseline seeding for the next
		 * scale.
		 */
		@Override
		public void onScaleEnd(ExpandScaleGestureDetector detector) {
			mIsCanScale = true;
			mIsOnScaleBegin = false;
			mStage = 2;
		}

	}
}
