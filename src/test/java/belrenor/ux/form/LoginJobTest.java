/*
 * Covers the login flow against the box from AppHarness: a controller login with the right PIN
 * ends on the controller screen, and a wrong PIN gets the error toast.
 */
package belrenor.ux.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;

/** Find the box and log in as controller. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void controllerLogsInWithTheBoxPin() throws Exception {
		app = AppHarness.launch(false);
		app.loginAsController();
		assertTrue(app.showing("ControlerFragment"));
	}

	@Test
	public void wrongPinIsRefused() throws Exception {
		app = AppHarness.launch(false);
		app.chooseBox();
		app.connectAs(true);
		// Picks whichever of two PINs differs from the box's, so the PIN typed is always wrong.
		app.typePin(AppHarness.box.pin().equals("12345670") ? "76543210" : "12345670");
		// Waits up to 10 s for the box's refusal to come back as the error toast.
		assertTrue(app.waitFor(() -> app.activity.getString(R.string.login_pin_erroe).equals(app.toast()), 10000));
	}
}
