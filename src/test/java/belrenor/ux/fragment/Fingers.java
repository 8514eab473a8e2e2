/*
 * Builds MotionEvents with their own clock and sends them to the activity's decor view, so
 * gestures pass through the real touch dispatch. event keeps a down time and a running event time
 * shared across calls. A gesture must start with ACTION_DOWN, after which each further event
 * advances the time by its delay. tap and doubleTap are fixed sequences of event.
 */
package belrenor.ux.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import belrenor.AppHarness;

/**
 * Test helper: a user's fingers on the app's window. Each event goes in at screen positions through
 * the activity's window, as Android delivers touches, so the view under the finger gets it.
 */
final class Fingers {

	private final AppHarness app;
	/**
	 * Set at each ACTION_DOWN; every event of that gesture carries it.
	 */
	private long mDownTime;
	/**
	 * Never goes back: a new down starts at the later of the last event time and the clock.
	 */
	private long mTime;

	Fingers(AppHarness app) {
		this.app = app;
	}

	/** The view's centre on the screen, plus the given fractions of its size. */
	static float[] at(View v, float dx, float dy) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return new float[] { xy[0] + v.getWidth() * (0.5f + dx), xy[1] + v.getHeight() * (0.5f + dy) };
	}

	/**
	 * One event, the fingers at these screen positions (x, y, x, y, ...), ms after the previous one.
	 * ACTION_POINTER_DOWN/UP concern the last finger.
	 */
	void event(int action, long ms, float... xy) {
		int n = xy.length / 2;
		if (action == MotionEvent.ACTION_DOWN) {
			mDownTime = mTime = Math.max(mTime, SystemClock.uptimeMillis());
		}
		mTime += ms;
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			// Puts the pointer index n - 1 into the action, so with two fingers
			// ACTION_POINTER_DOWN names pointer 1.
			action |= (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Pointer ids follow their index; meta state, buttons, device, edge flags, source and
		// flags are 0, and the precision is 1.
		MotionEvent e = MotionEvent.obtain(mDownTime, mTime, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		app.activity.getWindow().getDecorView().dispatchTouchEvent(e);
		// Recycled right after dispatch, since the event is not kept.
		e.recycle();
	}

	void tap(float[] xy) {
		event(MotionEvent.ACTION_DOWN, 0, xy);
		event(MotionEvent.ACTION_UP, 50, xy);
	}

	void doubleTap(float[] xy) {
		tap(xy);
		// The second down comes 100 ms after the first up, and each press lasts 50 ms.
		event(MotionEvent.ACTION_DOWN, 100, xy);
		event(MotionEvent.ACTION_UP, 50, xy);
	}
}
