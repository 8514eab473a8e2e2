/*
 * Covers the ways a controller leaves: plain disconnect, disconnect with the box put on standby,
 * and quitting with two back presses. Each leave goes through disconnect, which waits until the
 * login screen is shown again, the box has dropped its controller and, on a tablet, the box is
 * listed again. The controller logs in before each step. A separate test presses back twice right
 * after launch, while the service's first network status is still pending.
 */
package belrenor.ux.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.common.Common;
import standin.box.BoxState;

/** Disconnect, disconnect and put the box on standby, and leave the app with a double back press. */
@RunWith(RobolectricTestRunner.class)
public class DisconnectJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		disconnectStandbyAndExit(false);
	}

	@Test
	public void tablet() throws Exception {
		disconnectStandbyAndExit(true);
	}

	private void disconnectStandbyAndExit(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		BoxState box = AppHarness.box.state();
		app.loginAsController();
		disconnect(R.id.button_disconnect);
		// A plain disconnect must leave the box out of standby; the lock matches the one the box
		// updates under.
		synchronized (box) {
			assertFalse(box.standby);
		}

		app.loginAsController();
		disconnect(R.id.button_disconnect_and_standby);
		synchronized (box) {
			assertTrue(box.standby);
		}

		app.loginAsController();
		app.activity.onBackPressed();
		app.run(100);
		// The first back press only shows a toast and keeps the activity open; the second press
		// finishes it.
		assertEquals(app.activity.getString(R.string.back_again_exit), app.toast());
		assertFalse(app.activity.isFinishing());
		app.activity.onBackPressed();
		assertTrue(app.activity.isFinishing());
	}

	/** Leaving at once: the service ends while its first network status is pending (close() runs the looper on). */
	@Test
	public void backTwiceRightAfterTheStart() throws Exception {
		app = AppHarness.launch(false);
		// The service's first network check (1 s after its start) has run; the status it found applies 1 s later.
		Thread.sleep(1000);
		app.activity.onBackPressed();
		app.activity.onBackPressed();
		assertTrue(app.activity.isFinishing());
	}

	/** Logout, the button, and the login screen back, listing the box again; the box lets the controller go. */
	private void disconnect(int button) {
		app.click(R.id.imageView_logout);
		app.click(button);
		assertTrue(app.waitFor(() -> app.showing("LoginFragment") && !app.showing("ControlerFragment"), 5000));
		assertTrue(app.waitFor(() -> {
			synchronized (AppHarness.box.state()) {
				// A null controller means the box has released this controller.
				return AppHarness.box.state().controller == null;
			}
		}, 5000));
		// The tablet's list keeps its last page, hidden, until the box is found again.
		assertTrue(app.waitFor(() -> {
			View row = app.activity.findViewById(R.id.content_layout);
			// On a phone this is true at once; on a tablet it waits up to 20 s for the box's row
			// to be shown again.
			return !Common.s_isTable || row != null && row.isShown();
		}, 20000));
	}
}
