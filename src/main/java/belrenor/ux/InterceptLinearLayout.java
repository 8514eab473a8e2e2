/*
 * Passes every touch event, both while deciding whether to intercept children and while handling
 * its own, to one GestureDetector, and forwards scroll and fling gestures and size changes to
 * listeners set from outside. mIsScrolling records whether a scroll was delivered since the last
 * ACTION_DOWN, so onScrollEnd fires once when that gesture ends. Long press is disabled on the
 * detector.
 */
package belrenor.ux;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import belrenor.common.Common;

public class InterceptLinearLayout extends LinearLayout {
	public interface OnFlingListener {
		boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
	}

	public interface OnScrollListener {
		boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
		void onScrollEnd();
	}
	
	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private GestureDetector mGestureDetector;
	private OnScrollListener mOnScrollListener;
	private OnFlingListener mOnFlingListener;
	private OnSizeChangedListener mOnSizeChangedListener;
	/**
	 * Set by onScroll, cleared on ACTION_DOWN, on a handled fling, and when onScrollEnd is sent.
	 */
	private boolean mIsScrolling;

	public InterceptLinearLayout(Context context) {
		this(context, null);
	}

	public InterceptLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public InterceptLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mGestureDetector = new GestureDetector(context, new OnGestureListener());
		mGestureDetector.setIsLongpressEnabled(false);
		// Enlarge the detector's private touch slop so small moves are not taken as scrolls
		try {
			// The value is squared because the detector compares it with a squared distance. For
			// example, if dip2px returns 48, the field is set to 2304.
			int touchSlop = Common.dip2px(getContext(), 24);
			Field field = GestureDetector.class.getDeclaredField("mTouchSlopSquare");
			field.setAccessible(true);
			field.setInt(mGestureDetector, touchSlop * touchSlop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	public void setOnFlingListener(OnFlingListener onFlingListener) {
		mOnFlingListener = onFlingListener;
	}

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        mOnSizeChangedListener = onSizeChangedListener;
    }

    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Interception follows the detector. Once the scroll or fling listener returns true, the
		// gesture is taken from the children, and later events arrive in onTouchEvent.
		boolean bRet = mGestureDetector.onTouchEvent(ev);
		int nAction = ev.getActionMasked();
		if (nAction == MotionEvent.ACTION_DOWN) {
			mIsScrolling = false;
		} else if ((nAction == MotionEvent.ACTION_UP || nAction == MotionEvent.ACTION_CANCEL || nAction == MotionEvent.ACTION_OUTSIDE)
				&& mOnScrollListener != null && mIsScrolling) {
			mIsScrolling = false;
			mOnScrollListener.onScrollEnd();
		}
		return bRet;
	}

    @Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		int nAction = ev.getActionMasked();
		if (nAction == MotionEvent.ACTION_DOWN) {
			mIsScrolling = false;
		} else if ((nAction == MotionEvent.ACTION_UP || nAction == MotionEvent.ACTION_CANCEL || nAction == MotionEvent.ACTION_OUTSIDE)
				&& mOnScrollListener != null && mIsScrolling) {
			mIsScrolling = false;
			mOnScrollListener.onScrollEnd();
		}
		// Always true, so after ACTION_DOWN the rest of the gesture keeps coming to this layout.
		return true;
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener runs before the base class handles the new size.
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// With no scroll listener nothing is consumed, so the layout never intercepts on a
			// scroll.
			if (mOnScrollListener != null) {
				mIsScrolling = true;
				return mOnScrollListener.onScroll(e1, e2, distanceX, distanceY);
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (mOnFlingListener != null) {
				// The detector reports a fling while handling ACTION_UP, before the action check
				// in the callers runs. Clearing the flag here means onScrollEnd is not also sent
				// for a gesture that ended as a handled fling.
				mIsScrolling = false;
				return mOnFlingListener.onFling(e1, e2, velocityX, velocityY);
			}
			return false;
		}
	}
}
