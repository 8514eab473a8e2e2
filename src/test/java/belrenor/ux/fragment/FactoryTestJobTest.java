package belrenor.ux.fragment;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import standin.box.BoxState;

/** The hidden factory test page: the box's debug mode, its logs copied to USB, and its log level. */
@RunWith(RobolectricTestRunner.class)
public class FactoryTestJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		debugLogsAndLevel(false);
	}

	@Test
	public void tablet() throws Exception {
		debugLogsAndLevel(true);
	}

	/**
	 * True only when the view exists and its text matches exactly, so it can be polled before the
	 * page opens.
	 */
	private boolean shows(int id, String text) {
		TextView v = app.view(id);
		return v != null && text.equals(v.getText().toString());
	}

	private void debugLogsAndLevel(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		BoxState box = AppHarness.box.state();
		int copies;
		synchronized (box) {
			box.debugMode = false;
			box.logLevel = 3;
			box.usbDisk = true;
			// A USB disk with 64 MiB free (64 << 20 = 67,108,864 bytes) lets the log copy succeed
			// and its success toast appear.
			box.usbFreeSpace = 64L << 20;
			// The count is read before any click, so the later check can demand exactly one more
			// copy.
			copies = box.logCopies;
		}
		app.loginAsController();
		app.click(R.id.imageView_more);
		app.click(R.id.linearLayout_about);
		// The about page's title, tapped eight times, opens the factory test page with the box's log level.
		for (int i = 0; i < 8; i++) {
			app.click(R.id.textViewVideoTitle);
		}
		assertTrue(app.waitFor(() -> shows(R.id.tv_log_radio, "3"), 5000));

		app.click(R.id.ll_debug_mode);
		assertTrue(app.waitBox(s -> s.debugMode));
		app.click(R.id.ll_log_mode);
		assertTrue(app.waitBox(s -> s.logCopies == copies + 1));
		assertTrue(app.waitFor(() -> "Copy to usb disk succ!".equals(app.toast()), 5000));

		app.click(R.id.ll_log_radio);
		GridView grid = app.view(R.id.gridView);
		// The level grid fills its six entries after the click, so its count is polled; entry 0
		// sets level 0, which the page shows as "Disable".
		assertTrue(app.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6, 3000));
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertTrue(app.waitBox(s -> s.logLevel == 0));
		assertTrue(app.waitFor(() -> shows(R.id.tv_log_radio, "Disable"), 5000));

		// Leaving the page must turn the box's debug mode off again.
		app.click(R.id.ll_back_to_home);
		assertTrue(app.waitBox(s -> !s.debugMode));
	}
}
