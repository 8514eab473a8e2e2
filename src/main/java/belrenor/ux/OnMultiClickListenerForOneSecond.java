/*
 * Click listeners that pass a click to onMultiClick only when at least one second has passed since
 * the last accepted click. The timestamp is static and shared by both listener kinds and every
 * instance, so an accepted click anywhere blocks all of them for that second.
 */
package belrenor.ux;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

public class OnMultiClickListenerForOneSecond {
	private static long lastClickTime;
	public static final int MIN_CLICK_DELAY_TIME = 1000;

	public abstract static class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			long curClickTime = System.currentTimeMillis();
			// Example: after a click accepted at 10000 ms, a click at 10999 ms is dropped and one
			// at 11000 ms passes. Dropped clicks leave the timestamp unchanged.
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
			if((curClickTime-lastClickTime) >= MIN_CLICK_DELAY_TIME) {
				Log.v("ccc", "(curClickTime - lastClickTime)=:"+(curClickTime-lastClickTime));
				lastClickTime = curClickTime;
				onMultiClick(v);
			}
		}

		public abstract void onMultiClick(View v);
	}
}
