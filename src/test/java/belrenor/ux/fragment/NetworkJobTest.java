package belrenor.ux.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.nt.module.OptionModuleDefines;
import standin.box.BoxState;

/** The box's Wi-Fi and Ethernet settings. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	/** Opens the network page with the box on static Ethernet, Wi-Fi on, joined to nothing, only Home saved. */
	private void openNetwork(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		BoxState s = AppHarness.box.state();
		synchronized (s) {
			s.wifiOn = true;
			s.wifiConnected = null;
			for (BoxState.WifiNetwork n : s.wifiNetworks) {
				n.saved = n.ssid.equals("Home");
			}
			s.ethernet.IpAssignment = OptionModuleDefines.NETWORK_IPASSIGNMENT_STATIC;
			s.ethernet.StaticIpConfig = new OptionModuleDefines.tagStaticIpConfig();
			s.ethernet.StaticIpConfig.IpAddress = "192.0.2.10";
			s.ethernet.StaticIpConfig.PrefixLength = 20;
			s.ethernet.StaticIpConfig.Gateway = "192.0.2.1";
			s.ethernet.StaticIpConfig.DNSServers.add("192.0.2.53");
		}
		app.loginAsController();
		app.openSettings();
		app.click(R.id.RelativeLayout_setting_item_network);
		assertTrue(app.waitFor(() -> "192.0.2.10".equals(app.text(R.id.textView_ethernet_ip)), 5000));
		assertEquals("255.255.240.0", app.text(R.id.textView_subnet_mask));
		assertFalse(app.checked(R.id.switch_dhcp));
	}

	private BoxState.WifiNetwork network(String ssid) {
		for (BoxState.WifiNetwork n : AppHarness.box.state().wifiNetworks) {
			if (n.ssid.equals(ssid)) {
				return n;
			}
		}
		return null;
	}

	/** The network's position in the page's list, or -1. */
	private int row(String ssid) {
		ListView list = app.view(R.id.listView_network);
		// Each row is built anew from the adapter, so the search also finds rows that are not laid
		// out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (ssid.equals(((TextView) row.findViewById(R.id.textView_ap_ssid)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** The status the row shows, or null when it shows none. */
	private String status(String ssid) {
		ListView list = app.view(R.id.listView_network);
		TextView tv = list.getAdapter().getView(row(ssid), null, list).findViewById(R.id.textView_ap_connect);
		// A hidden status view counts as no status, whatever text it holds.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}

	private void tapNetwork(String ssid) {
		ListView list = app.view(R.id.listView_network);
		int i = row(ssid);
		// The item id passed is 0; the click goes by the row's position.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
		app.run(200);
	}

	/** The list as the box's 5 s poll shows it: waits for the status of each network. */
	private void waitList(String... ssidStatus) {
		// String.valueOf turns both a null expected status and a null shown status into "null", so
		// a row with no status matches null.
		assertTrue(app.waitFor(() -> {
			for (int i = 0; i < ssidStatus.length; i += 2) {
				// row is checked first and the || stops there, so status is never asked for a
				// missing row.
				if (row(ssidStatus[i]) < 0 || !String.valueOf(ssidStatus[i + 1]).equals(String.valueOf(status(ssidStatus[i])))) {
					return false;
				}
			}
			return true;
		}, 7000));
	}

	@Test
	public void wifiAndEthernetFollowTheBox() throws Exception {
		openNetwork(false);
		String connected = app.activity.getString(R.string.connected);
		String saved = app.activity.getString(R.string.saved);
		// Office and Cafe are unsaved and show nothing; Home shows saved.
		waitList("Office", null, "Cafe", null, "Home", saved);

		// An open network joins at once; a secured one asks for its password (8 characters at least).
		tapNetwork("Cafe");
		assertTrue(app.waitBox(s -> "Cafe".equals(s.wifiConnected)));
		tapNetwork("Office");
		TextView connect = app.view(R.id.textView_confirm);
		((TextView) app.view(R.id.editText_pop_password)).setText("office");
		assertFalse(connect.isEnabled());
		((TextView) app.view(R.id.editText_pop_password)).setText("office-pass-1");
		app.click(R.id.textView_confirm);
		// Joining with a password also saves the network on the box.
		assertTrue(app.waitBox(s -> "Office".equals(s.wifiConnected) && network("Office").saved));
		// Cafe, joined earlier, now shows as saved.
		waitList("Office", connected, "Cafe", saved);

		// A saved network joins without its password; the connected one can be forgotten.
		tapNetwork("Home");
		// A saved network's dialog offers connect without asking for the password.
		app.click(R.id.textView_network_connect);
		assertTrue(app.waitBox(s -> "Home".equals(s.wifiConnected)));
		tapNetwork("Office");
		// On Office's dialog the textView_cancle button makes the box forget it, so it loses its
		// saved mark.
		app.click(R.id.textView_cancle);
		assertTrue(app.waitBox(s -> !network("Office").saved));
		waitList("Office", null, "Cafe", saved, "Home", connected);

		// Wi-Fi off (confirmed) and on again.
		app.click(R.id.relativeLayout_wifi_switch);
		// Turning Wi-Fi off goes through a confirm dialog; turning it on again needs none.
		app.click(R.id.textView_confirm);
		assertTrue(app.waitBox(s -> !s.wifiOn && s.wifiConnected == null));
		// With Wi-Fi off the box drops its connection, and the list empties on the next poll.
		assertTrue(app.waitFor(() -> ((ListView) app.view(R.id.listView_network)).getAdapter().getCount() == 0, 7000));
		assertFalse(app.checked(R.id.switch_wifi));
		app.click(R.id.relativeLayout_wifi_switch);
		assertTrue(app.waitBox(s -> s.wifiOn));
		assertTrue(app.checked(R.id.switch_wifi));

		// DHCP on, then back to a static address through the form and its checks.
		app.click(R.id.relativeLayout_dhcp_switch);
		assertTrue(app.waitBox(s -> s.ethernet.IpAssignment == OptionModuleDefines.NETWORK_IPASSIGNMENT_DHCP));
		assertTrue(app.checked(R.id.switch_dhcp));
		app.click(R.id.linearLayout_ethernet_ip);
		assertTrue(app.waitFor(() -> app.showing("showEthernetSettingView"), 3000));
		// The static address stays in the form after DHCP is turned on.
		assertEquals("192.0.2.10", app.text(R.id.editText_ip));
		staticForm();
		assertTrue(app.waitBox(s -> s.ethernet.IpAssignment == OptionModuleDefines.NETWORK_IPASSIGNMENT_STATIC
				&& "203.0.113.20".equals(s.ethernet.StaticIpConfig.IpAddress)));
		assertFalse(app.checked(R.id.switch_dhcp));
		assertTrue(app.waitFor(() -> !app.showing("showEthernetSettingView"), 3000));
	}

	/** Fills the static IP form: confirm is tappable only while every field is valid. */
	private void staticForm() {
		TextView confirm = app.view(R.id.textView_confirm);
		TextView ip = app.view(R.id.editText_ip);
		ip.setText("192.0.2");
		// Three parts, a non-digit part and five parts are each refused.
		assertFalse(confirm.isClickable());
		ip.setText("192.168.80.9x");
		assertFalse(confirm.isClickable());
		ip.setText("192.168.80.9.1");
		assertFalse(confirm.isClickable());
		ip.setText("203.0.113.20");
		// A valid address fills the gateway with the same address ending in .1, here 203.0.113.1.
		assertEquals("203.0.113.1", app.text(R.id.editText_gateway));
		assertTrue(confirm.isClickable());
		((TextView) app.view(R.id.editText_subnet_mask_lenght)).setText("33");
		assertFalse(confirm.isClickable());
		((TextView) app.view(R.id.editText_subnet_mask_lenght)).setText("24");
		((TextView) app.view(R.id.editText_dns2)).setText("198.51.100.300");
		assertFalse(confirm.isClickable());
		((TextView) app.view(R.id.editText_dns2)).setText("");
		assertTrue(confirm.isClickable());
		app.click(R.id.textView_confirm);
	}

	@Test
	public void tabletStaticFormStartsFromTheBoxConfig() throws Exception {
		openNetwork(true);
		app.click(R.id.linearLayout_ethernet_ip);
		assertEquals("192.0.2.10", app.text(R.id.editText_ip));
		// The form shows the prefix 20 and the first DNS server seeded by openNetwork.
		assertEquals("20", app.text(R.id.editText_subnet_mask_lenght));
		assertEquals("192.0.2.53", app.text(R.id.editText_dns1));
		staticForm();
		assertTrue(app.waitBox(s -> "203.0.113.20".equals(s.ethernet.StaticIpConfig.IpAddress)));
		// After confirm the form is gone, so its address field no longer exists.
		assertNull(app.view(R.id.editText_ip));
	}
}
