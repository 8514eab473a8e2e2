package standin.box;

import java.util.ArrayList;
import java.util.Arrays;

import belrenor.nt.module.ModuleHelper;
import belrenor.nt.module.RemoteModuleDefines;

/**
 * Part of the cast box stand-in: the Remote requests of relaying, answered from the box's state.
 * Out: the box relays its screen to the other boxes it is given (BoxState.relayTargets); each of
 * them accepts it (status RECEIVING) or rejects it (back to IDLE, with an error notice), and the
 * box tells its controller the new list (RemoteRelayNotify). In: another box asks to relay its
 * screen to this one ({@link #offer}); the box asks its controller (status PERMITING), then shows
 * the relayed screen (RECEIVING) until the controller stops it.
 */
public final class BoxRelay {

	private BoxRelay() {
	}

	static void register(BoxStandIn box) {
		box.on(RemoteModuleDefines.METHOD_REMOTE_RELAY_LIST_REQUEST, BoxRelay::list);
		box.on(RemoteModuleDefines.METHOD_REMOTE_RELAY_SELECT_REQUEST, BoxRelay::select);
		box.on(RemoteModuleDefines.METHOD_REMOTE_RELAY_RECEIVE_PERMIT_REPLY_REQUEST, BoxRelay::permitReply);
		box.on(RemoteModuleDefines.METHOD_REMOTE_RELAY_RECEIVE_STOP_REQUEST, BoxRelay::stop);
	}

	/** Another box on the network: its name and MAC, whether it takes a relay, and its relay status. */
	public static final class Target {
		public final String name;
		public final String mac;
		public boolean accepts;
		/** REMOTE_RELAY_RECEIVE_STATUS_*: what it does with this box's screen. */
		public int status;

		public Target(String name, String mac, boolean accepts) {
			this.name = name;
			this.mac = mac;
			this.accepts = accepts;
		}
	}

	/**
	 * The relay targets in this stub are always these three fixed boxes with fixed MACs, unlike a
	 * real box, whose targets are the other boxes actually on its network.
	 */
	static ArrayList<Target> initialTargets() {
		return new ArrayList<>(Arrays.asList(new Target("Room 101", "02:00:00:00:01:01", true),
				new Target("Room 102", "02:00:00:00:01:02", true),
				new Target("Lab", "02:00:00:00:01:03", false)));
	}

	/**
	 * Another box (name) asks to relay its screen to this box, which asks its controller. Called by
	 * whoever plays the other box (a test). False when the box already shows a relay or asks.
	 */
	public static boolean offer(BoxStandIn box, String name) {
		BoxState s = box.state();
		synchronized (s) {
			if (s.relayReceiveStatus != RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_IDLE) {
				return false;
			}
			s.relayFrom = name;
			s.relayReceiveStatus = RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_PERMITING;
			if (s.controller != null) {
				s.controller.send(ModuleHelper.Model_Remote, receiveStatus(s));
			}
			return true;
		}
	}

	static void list(BoxStandIn.Request r) {
		RemoteModuleDefines.tagRemoteRelayListResponse rsp = new RemoteModuleDefines.tagRemoteRelayListResponse();
		rsp.Result = 0;
		rsp.RelayList = items(r.state);
		r.reply(rsp);
	}

	/**
	 * The boxes to relay to (MacList, the whole set): a new one is asked (PERMITING), one left out
	 * stops. Not while the box shows a relay itself. Then each asked box answers, and the box tells
	 * the controller the outcome.
	 */
	static void select(BoxStandIn.Request r) {
		RemoteModuleDefines.tagRemoteRelaySelectRequest req = r.body(RemoteModuleDefines.tagRemoteRelaySelectRequest.class);
		BoxState s = r.state;
		RemoteModuleDefines.tagRemoteRelaySelectResponse rsp = new RemoteModuleDefines.tagRemoteRelaySelectResponse();
		if (s.relayReceiveStatus == RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_RECEIVING) {
			rsp.Result = RemoteModuleDefines.RESULT_RELAY_SELECT_RELAY_RECEIVING;
			rsp.RelayList = items(s);
			r.reply(rsp);
			return;
		}
		for (Target t : s.relayTargets) {
			boolean selected = req.MacList != null && req.MacList.contains(t.mac);
			if (!selected) {
				t.status = RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_IDLE;
			} else if (t.status == RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_IDLE) {
				t.status = RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_PERMITING;
			}
		}
		rsp.Result = RemoteModuleDefines.RESULT_RELAY_SELECT_SUCCUCE;
		rsp.RelayList = items(s);
		r.reply(rsp);
		boolean answered = false;
		for (Target t : s.relayTargets) {
			if (t.status != RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_PERMITING) {
				continue;
			}
			// Each asked box answers at once here, inside the same select request, from its fixed
			// accepts flag. With real boxes, the box being asked decides for itself.
			answered = true;
			if (t.accepts) {
				t.status = RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_RECEIVING;
			} else {
				t.status = RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_IDLE;
				RemoteModuleDefines.tagRemoteRelayErrorNotify err = new RemoteModuleDefines.tagRemoteRelayErrorNotify();
				err.RelayError = RemoteModuleDefines.REMOTE_RELAY_ERROR_REJECT;
				err.Name = t.name;
				err.Mac = t.mac;
				r.reply(err);
			}
		}
		if (answered) {
			RemoteModuleDefines.tagRemoteRelayNotify notify = new RemoteModuleDefines.tagRemoteRelayNotify();
			notify.RelayList = items(s);
			r.reply(notify);
		}
	}

	/** The controller's answer to a box asking to relay to this one: shown (Reply 1) or turned away. */
	static void permitReply(BoxStandIn.Request r) {
		RemoteModuleDefines.tagRemoteRelayReceivePermitReplyRequest req = r.body(
				RemoteModuleDefines.tagRemoteRelayReceivePermitReplyRequest.class);
		BoxState s = r.state;
		RemoteModuleDefines.tagRemoteRelayReceivePermitReplyResponse rsp = new RemoteModuleDefines.tagRemoteRelayReceivePermitReplyResponse();
		if (s.relayReceiveStatus == RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_RECEIVING) {
			rsp.Result = RemoteModuleDefines.RESULT_RELAY_RECEIVE_PERMIT_REPLY_RECEIVING;
		} else if (s.relayReceiveStatus != RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_PERMITING) {
			rsp.Result = RemoteModuleDefines.RESULT_RELAY_RECEIVE_PERMIT_REPLY_STOPED;
		} else if (req.Reply == RemoteModuleDefines.REMOTE_RELAY_RECEIVE_PERMIT_REPLY_ACCEPT) {
			s.relayReceiveStatus = RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_RECEIVING;
			rsp.Result = RemoteModuleDefines.RESULT_RELAY_RECEIVE_PERMIT_REPLY_SUCCUCE;
		} else {
			s.relayReceiveStatus = RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_IDLE;
			rsp.Result = RemoteModuleDefines.RESULT_RELAY_RECEIVE_PERMIT_REPLY_REJECTED;
		}
		r.reply(rsp);
		if (rsp.Result == RemoteModuleDefines.RESULT_RELAY_RECEIVE_PERMIT_REPLY_SUCCUCE
				|| rsp.Result == RemoteModuleDefines.RESULT_RELAY_RECEIVE_PERMIT_REPLY_REJECTED) {
			r.reply(receiveStatus(s));
		}
		if (s.relayReceiveStatus == RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_IDLE) {
			s.relayFrom = null;
		}
	}

	/** The box stops showing the relayed screen; it then shows nothing relayed. */
	static void stop(BoxStandIn.Request r) {
		BoxState s = r.state;
		boolean was = s.relayReceiveStatus != RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_IDLE;
		s.relayReceiveStatus = RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_IDLE;
		RemoteModuleDefines.tagRemoteRelayReceiveStopResponse rsp = new RemoteModuleDefines.tagRemoteRelayReceiveStopResponse();
		rsp.Result = 0;
		r.reply(rsp);
		if (was) {
			r.reply(receiveStatus(s));
		}
		s.relayFrom = null;
	}

	private static RemoteModuleDefines.tagRemoteRelayReceiveStatusNotify receiveStatus(BoxState s) {
		RemoteModuleDefines.tagRemoteRelayReceiveStatusNotify n = new RemoteModuleDefines.tagRemoteRelayReceiveStatusNotify();
		n.RelayName = s.relayFrom;
		n.RelayReceiveStatus = s.relayReceiveStatus;
		return n;
	}

	private static ArrayList<RemoteModuleDefines.tagRelayItem> items(BoxState s) {
		ArrayList<RemoteModuleDefines.tagRelayItem> list = new ArrayList<>();
		for (Target t : s.relayTargets) {
			RemoteModuleDefines.tagRelayItem item = new RemoteModuleDefines.tagRelayItem();
			item.Name = t.name;
			item.Mac = t.mac;
			item.RelayReceiveStatus = t.status;
			list.add(item);
		}
		return list;
	}
}
