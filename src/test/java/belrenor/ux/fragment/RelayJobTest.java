/*
 * Relays the box's screen to another box and handles relays offered by other boxes, once per
 * layout through relay. Before login it reports relay support and sets the box's receiving status,
 * its sender and every target to idle, so each later wait starts from a known state. Each step
 * clicks in the app and then polls AppHarness.boxSays and the screen together, so a step passes
 * only once the box and the UI agree.
 */
package belrenor.ux.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.nt.module.RemoteModuleDefines;
import standin.box.BoxRelay;
import standin.box.BoxStandIn;
import standin.box.BoxState;

/** Relay the box's screen to another box and stop; accept and stop, or reject, a box relaying to this one. */
@RunWith(RobolectricTestRunner.class)
public class RelayJobTest {

	/**
	 * The box uses the same status values for its own receiving and for each relay target's state.
	 */
	private static final int IDLE = RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_IDLE;
	private static final int RECEIVING = RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_RECEIVING;

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		relay(false);
	}

	@Test
	public void tablet() throws Exception {
		relay(true);
	}

	private void relay(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		BoxStandIn box = AppHarness.box;
		BoxState s = box.state();
		synchronized (s) {
			s.supportRelay = 1;
			s.relayReceiveStatus = IDLE;
			s.relayFrom = null;
			for (BoxRelay.Target t : s.relayTargets) {
				t.status = IDLE;
			}
		}
		app.loginAsController();

		// More, relay: the box's list; relay to the first box, which takes it, then stop all.
		app.click(R.id.imageView_controller_more);
		app.click(R.id.linearLayout_rebroadcast);
		app.run(300);
		// The list's first row must name the box's first relay target.
		assertEquals(s.relayTargets.get(0).name, app.text(R.id.textView_name));
		app.click(R.id.textView_button);
		// Index 2 of relay_status is the text shown for a receiving target; the button must also
		// have turned into stop.
		assertTrue(app.waitFor(() -> AppHarness.boxSays(b -> b.relayTargets.get(0).status == RECEIVING)
				&& app.activity.getResources().getStringArray(R.array.relay_status)[2].equals(app.text(R.id.textView_status))
				&& app.activity.getString(R.string.stop).equals(app.text(R.id.textView_button)), 5000));
		app.click(R.id.textView);
		// The list is a dialog, so stopping must both idle the target and close the latest dialog.
		assertTrue(app.waitFor(() -> AppHarness.boxSays(b -> b.relayTargets.get(0).status == IDLE)
				&& !ShadowDialog.getLatestDialog().isShowing(), 5000));

		// Another box asks to relay to this one: accepted, the box shows it and the screen says so.
		BoxRelay.offer(box, "Room 205");
		// The question's title is is_accept_relay formatted with the offering box's name.
		assertTrue(app.waitFor(() -> app.activity.getString(R.string.is_accept_relay, "Room 205").equals(app.text(R.id.title)), 5000));
		app.click(R.id.textView_confirm);
		assertTrue(app.waitFor(() -> AppHarness.boxSays(b -> b.relayReceiveStatus == RECEIVING)
				&& app.activity.getString(R.string.rebroadcast_notice, "Room 205").equals(app.text(R.id.rebroadcast_notice)), 5000));

		// While it shows the relay, picture in picture offers to stop it first: stopped.
		app.click(R.id.imageView_controller_more);
		app.click(R.id.linearLayout_PicInPic);
		// While the box receives, picture in picture first asks whether to stop the relay.
		assertEquals(app.activity.getString(R.string.stop_relay), app.text(R.id.title));
		app.click(R.id.textView_confirm);
		assertTrue(app.waitFor(() -> AppHarness.boxSays(b -> b.relayReceiveStatus == IDLE)
				&& !app.view(R.id.rebroadcast_notice_layout).isShown(), 5000));

		// Another box asks: rejected, the box shows nothing.
		BoxRelay.offer(box, "Lab 3");
		assertTrue(app.waitFor(() -> app.activity.getString(R.string.is_accept_relay, "Lab 3").equals(app.text(R.id.title)), 5000));
		app.click(R.id.textView_cancle);
		// relayFrom must be cleared as well as the status idle: while relayFrom still holds a
		// sender the expression yields -1, which never equals IDLE, so the wait keeps polling.
		assertTrue(app.waitFor(() -> AppHarness.boxSays(b -> (b.relayFrom == null ? b.relayReceiveStatus : -1) == IDLE)
				&& !ShadowDialog.getLatestDialog().isShowing(), 5000));
		// Runs 300 ms more so that a notice shown late would still fail the check below.
		app.run(300);
		assertFalse(app.view(R.id.rebroadcast_notice_layout).isShown());
	}
}
