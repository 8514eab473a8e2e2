/*
 * Walks the box's system page once per layout: its information, a software update from check to
 * install, the automatic download switch, a factory reset and a reboot. The box's state is set
 * under its lock before login and read back with waitBox. Its boots counter, taken at the start,
 * rises by one for each install, reset and reboot. After each restart the app goes back to login
 * through logOut, and openSystem logs in again and waits for the version the box now reports.
 */
package belrenor.ux.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.common.Common;
import standin.box.BoxState;

/** The box's system page: its information, an update checked, downloaded and installed, automatic download, factory reset and reboot. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		updateResetAndReboot(false);
	}

	@Test
	public void tablet() throws Exception {
		updateResetAndReboot(true);
	}

	/** Logs in and opens the system page, which shows the box's software version. */
	private void openSystem(String version) {
		app.loginAsController();
		app.openSettings();
		app.click(R.id.RelativeLayout_setting_item_system);
		// Waits for the version text, which also shows the page has the box's data.
		assertTrue(app.waitFor(() -> version.equals(app.text(R.id.textView_system_version)), 5000));
	}

	/** The box started again and dropped the connection: back to the controller screen, and log out. */
	private void logOut() {
		// The phone has one more screen to leave before the settings.
		if (!Common.s_isTable) {
			app.click(R.id.imageView_return);
		}
		app.click(R.id.imageView_setting_return);
		assertTrue(app.waitFor(() -> app.showing("ControlerFragment"), 3000));
		app.click(R.id.imageView_logout);
		// Disconnecting from the logout prompt leads back to the login screen.
		app.click(R.id.button_disconnect);
		assertTrue(app.waitFor(() -> app.showing("LoginFragment"), 5000));
	}

	private void updateResetAndReboot(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		BoxState box = AppHarness.box.state();
		int boots;
		synchronized (box) {
			// Known start: version 1.0.3, no newer version on a reachable server, automatic
			// download off, and nothing downloaded.
			box.systemVersion = "1.0.3";
			box.serverVersion = null;
			box.serverReachable = true;
			box.autoDownloadUpdate = 0;
			box.downloadVersion = null;
			box.downloadedSize = 0;
			boots = box.boots;
		}
		openSystem("1.0.3");
		assertEquals("CB-1", app.text(R.id.textView_system_mode));
		assertEquals("1.0", app.text(R.id.textView_system_hardware));
		assertFalse(app.checked(R.id.switch_download_auto));
		// With no update known, the update tip is hidden.
		assertFalse(app.view(R.id.imageView_system_tip).isShown());

		// Up to date; then the update server offers 1.1.0: the update page downloads and installs it.
		app.click(R.id.linearLayout_system_update);
		// With serverVersion null, the check reports the current version as the latest.
		assertTrue(app.waitFor(() -> app.activity.getString(R.string.current_is_last_version).equals(app.toast()), 5000));
		synchronized (box) {
			// Now the server offers 1.1.0 with a note.
			box.serverVersion = "1.1.0";
			box.serverNote = "Faster casting";
		}
		app.click(R.id.linearLayout_system_update);
		String download = app.activity.getString(R.string.download_update_now);
		assertTrue(app.waitFor(() -> download.equals(app.text(R.id.button_check_dowanload)), 5000));
		// The info line ends with the version and the size, split by three spaces, a bar and three
		// spaces.
		assertTrue(app.text(R.id.textView_apk_info).endsWith("1.1.0   |   48.0 MB"));
		assertEquals("Faster casting", app.text(R.id.textView_apk_note));
		app.click(R.id.button_check_dowanload);
		ProgressBar progress = app.view(R.id.progressBar_download);
		// The bar must be caught partway, strictly between 0 and 100.
		assertTrue(app.waitFor(() -> progress.isShown() && progress.getProgress() > 0 && progress.getProgress() < 100, 5000));
		String install = app.activity.getString(R.string.restart_update_now);
		// Once the download finishes, the button offers to restart and install.
		assertTrue(app.waitFor(() -> install.equals(app.text(R.id.button_check_dowanload)), 5000));
		app.click(R.id.button_check_dowanload);
		// The toast says the install takes a few seconds, formatted with 2.
		assertTrue(app.waitFor(() -> app.activity.getString(R.string.several_seconds_install_update, 2).equals(app.toast()), 5000));
		// The box runs 1.1.0 after one more boot.
		assertTrue(app.waitBox(s -> "1.1.0".equals(s.systemVersion) && s.boots == boots + 1));
		logOut();

		// The box started again with 1.1.0; automatic download on, then a factory reset turns it off.
		openSystem("1.1.0");
		app.click(R.id.linearLayout_system_download);
		// The row toggles the box's setting, and the switch follows the box.
		assertTrue(app.waitBox(s -> s.autoDownloadUpdate == 1));
		assertTrue(app.waitFor(() -> app.checked(R.id.switch_download_auto), 5000));
		app.click(R.id.linearLayout_restore_settings);
		app.click(R.id.textView_confirm);
		assertTrue(app.waitFor(() -> app.activity.getString(R.string.several_seconds_restore_factory_settings, 2).equals(app.toast()), 5000));
		// The reset turns automatic download off and boots the box again.
		assertTrue(app.waitBox(s -> s.autoDownloadUpdate == 0 && s.boots == boots + 2));
		logOut();

		// The page shows the reset setting; a reboot.
		openSystem("1.1.0");
		// After the reset the switch shows the box's setting, which is off.
		assertFalse(app.checked(R.id.switch_download_auto));
		app.click(R.id.linearLayout_reboot);
		app.click(R.id.textView_confirm);
		// A reboot is one more boot and leaves the box with no controller.
		assertTrue(app.waitBox(s -> s.boots == boots + 3 && s.controller == null));
	}
}
