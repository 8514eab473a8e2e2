/*
 * Wraps android.view.ScaleGestureDetector so that its listener receives this wrapper instead of
 * the platform detector. Each platform callback is forwarded with ExpandScaleGestureDetector.this,
 * and the listener reads span and focus back through the getters. Events reach the detector only
 * through onTouchEvent, so no callback fires unless the owner feeds every touch in.
 */
package belrenor.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Two-finger scale detection for ExpandGestureDetector: android.view.ScaleGestureDetector under
 * the listener type ExpandGestureDetector implements.
 */
public class ExpandScaleGestureDetector {

	public interface OnExpandScaleGestureListener {
		boolean onScale(ExpandScaleGestureDetector detector);

		boolean onScaleBegin(ExpandScaleGestureDetector detector);

		void onScaleEnd(ExpandScaleGestureDetector detector);
	}

	private final ScaleGestureDetector mDetector;

	public ExpandScaleGestureDetector(Context context, final OnExpandScaleGestureListener listener) {
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Return values pass straight through, so the platform rules apply: false from
				// onScaleBegin makes the detector ignore the rest of that gesture.
				return listener.onScale(ExpandScaleGestureDetector.this);
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return listener.onScaleBegin(ExpandScaleGestureDetector.this);
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				listener.onScaleEnd(ExpandScaleGestureDetector.this);
			}
		});
		// Scaling is a two-finger gesture here: ExpandGestureDetector handles double taps itself,
		// so the one-finger double-tap-and-drag scaling stays off.
		mDetector.setQuickScaleEnabled(false);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	public float getCurrentSpan() {
		// Span is the average distance between the fingers in pixels, so its change across onScale
		// calls measures the pinch; with two fingers the focus is the point midway between them.
		return mDetector.getCurrentSpan();
	}

	public float getFocusX() {
		return mDetector.getFocusX();
	}

	public float getFocusY() {
		return mDetector.getFocusY();
	}
}
