/*
 * Guards against rapid repeat taps. Both listener wrappers compare the current wall time with the
 * shared lastClickTime. They forward to onMultiClick only when at least MIN_CLICK_DELAY_TIME has
 * passed, and they record the accepted time before the callback runs.
 */
package belrenor.ux;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * lastClickTime is static and shared by every OnItemClick and OnClick, and by the views that read
 * and write it directly. One accepted click blocks all others for 500 ms.
 */
public class OnMultiClickListener {
	public static long lastClickTime;
	public static final int MIN_CLICK_DELAY_TIME = 500;

	/**
	 * Starts a new window now, so clicks in the next 500 ms are dropped.
	 */
	public static void updateLastClickTime() {
		lastClickTime = System.currentTimeMillis();
	}

	public abstract static class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			long curClickTime = System.currentTimeMillis();
			// Clicks inside the window are dropped, not delayed.
			if((curClickTime-lastClickTime) >= MIN_CLICK_DELAY_TIME) {
				lastClickTime = curClickTime;
				onMultiClick(parent, view, position, id);
			}
		}

		public abstract void onMultiClick(AdapterView<?> parent, View view, int position, long id);
	}

	public abstract static class OnClick implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			long curClickTime = System.currentTimeMillis();
			// The first click always passes because lastClickTime starts at 0. If the wall clock
			// steps back, the difference goes negative and clicks are dropped until the clock
			// passes the stored time again.
			if((curClickTime-lastClickTime) >= MIN_CLICK_DELAY_TIME) {
				Log.v("ccc", "(curClickTime - lastClickTime)=:"+(curClickTime-lastClickTime));
				lastClickTime = curClickTime;
				onMultiClick(v);
			}
		}

		public abstract void onMultiClick(View v);
	}
}
