/*
 * Sets the box's casting, recording and relay policies on both layouts. setPolicies seeds all four
 * under the state's lock, opens the page and checks its radio buttons. Each click after that is
 * checked on the box with waitBox and on the page with waitFor. pinKey maps a digit to the key id
 * on the phone's or the tablet's PIN pad, and close puts the random PIN policy back before the app
 * closes.
 */
package belrenor.ux.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import standin.box.BoxState;

/** The box's casting policy (random PIN, fixed PIN with its check digit, none), recording quality and relay policy. */
@RunWith(RobolectricTestRunner.class)
public class PolicyJobTest {

	private AppHarness app;

	@After
	public void close() {
		// The next tests log in with the box's random PIN.
		BoxState s = AppHarness.box.state();
		synchronized (s) {
			// Set in the @After method, so it runs even when a test fails midway.
			s.securityPolicy = BoxState.POLICY_RANDOM_PIN;
		}
		app.close();
	}

	@Test
	public void phone() throws Exception {
		setPolicies(false);
	}

	@Test
	public void tablet() throws Exception {
		setPolicies(true);
	}

	private void setPolicies(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		BoxState s = AppHarness.box.state();
		synchronized (s) {
			s.securityPolicy = BoxState.POLICY_RANDOM_PIN;
			// An empty fixed password, so the one checked later can come only from the digits
			// typed here.
			s.fixedPassword = "";
			// Recording starts at recordResolutions.get(1), so choosing row 0 is a change the box
			// must see.
			s.recordResolution = s.recordResolutions.get(1);
			s.relayPolicy = BoxState.RELAY_AUTO_ACCEPT;
		}
		app.loginAsController();
		app.openSettings();
		app.click(R.id.RelativeLayout_setting_item_mapping);
		assertTrue(app.waitFor(() -> app.checked(R.id.radioButton_random) && app.checked(R.id.radioButton_auto_accpet), 5000));

		// A fixed PIN: seven digits typed, the eighth is their check digit; logins now need it.
		app.click(R.id.linearLayout_show_fixed);
		for (char c : "1234567".toCharArray()) {
			// c - '0' turns the character into its digit, 0 to 9, which indexes the pad's key ids.
			app.view(pinKey(tablet, c - '0')).performClick();
		}
		// The tablet confirms with a text button, the phone with an image.
		app.click(tablet ? R.id.textView_confirm : R.id.imageView_sure);
		// The seven digits 1234567 plus the check digit 0 give 12345670, which the box must then
		// require.
		assertTrue(app.waitBox(b -> b.securityPolicy == BoxState.POLICY_FIXED_PASSWORD && "12345670".equals(b.requiredPassword())));
		assertTrue(app.waitFor(() -> app.checked(R.id.radioButton_fixed) && "12345670".equals(app.text(R.id.textView_fix)), 5000));

		// No password, then a random PIN again (a new one).
		String oldPin = AppHarness.box.pin();
		app.click(R.id.linearLayout_show_auto);
		// With no password policy the box requires none, so requiredPassword is null.
		assertTrue(app.waitBox(b -> b.requiredPassword() == null));
		app.click(R.id.linearLayout_show_random);
		assertTrue(app.waitBox(b -> b.securityPolicy == BoxState.POLICY_RANDOM_PIN && !oldPin.equals(b.requiredPassword())));
		assertTrue(app.waitFor(() -> app.checked(R.id.radioButton_random), 5000));

		// Recording quality 720P.
		if (!tablet) {
			app.click(R.id.linearLayout_set_recording);
		}
		// The phone shows the quality choices in a dialog whose list has the id listView_language;
		// the tablet shows them on the page.
		ListView list = app.view(tablet ? R.id.listView_video_quality : R.id.listView_language);
		assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(app.waitBox(b -> b.recordResolution.Height == 720));
		// The tablet marks the chosen row by its drawable resource, while the phone shows "720P"
		// on the page.
		assertTrue(app.waitFor(() -> tablet ? shadowOf(((ImageView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.imageView_pop_list_select)).getDrawable()).getCreatedFromResId() == R.drawable.item_click_selected
				: "720P".equals(app.text(R.id.textView_recording_type)), 5000));

		// Relay: ask the sender, then reject.
		app.click(R.id.linearLayout_need_permit);
		assertTrue(app.waitBox(b -> b.relayPolicy == BoxState.RELAY_NEED_PERMIT));
		assertTrue(app.waitFor(() -> app.checked(R.id.radioButton_need_permit), 5000));
		app.click(R.id.linearLayout_reject);
		assertTrue(app.waitBox(b -> b.relayPolicy == BoxState.RELAY_REJECT));
		assertTrue(app.waitFor(() -> app.checked(R.id.radioButton_reject), 5000));
	}

	private static int pinKey(boolean tablet, int digit) {
		int[] phone = { R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7,
				R.id.num8, R.id.num9 };
		int[] pad = { R.id.textView_pin_0, R.id.textView_pin_1, R.id.textView_pin_2, R.id.textView_pin_3,
				R.id.textView_pin_4, R.id.textView_pin_5, R.id.textView_pin_6, R.id.textView_pin_7, R.id.textView_pin_8,
				R.id.textView_pin_9 };
		// digit must be 0 to 9; both arrays hold their keys in digit order.
		return (tablet ? pad : phone)[digit];
	}
}
