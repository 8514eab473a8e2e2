package standin.box;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import belrenor.nt.Protocol;
import belrenor.nt.module.RemoteModuleDefines;

/**
 * Part of the cast box stand-in: the requests of the Remote model, answered from the box's state.
 * The box shows its sources (BoxState.surfaceList) in a layout of 1 to 4 windows (mode, switchIdList
 * with 0 for an empty window, switchRectList in 0..65535 units), optionally with one picture in
 * picture (pipList); it keeps its volume, the zoom a controller set (screenTransform) and standby.
 * A double tap on the picture (RemoteScreenMotionEvent type 2) makes the tapped window fill the screen,
 * and a second one goes back to the windows; the box then pushes RemoteSwitchScreenMode.
 */
final class BoxRemote {

	/** The colours of the sources' pictures (thumbnails), by Id. */
	private static final int[] COLORS = { 0x2E8B57, 0x1E5AA8, 0xC8642D, 0x8E44AD, 0xB8860B };

	/** The colour of the source with this Id (its thumbnail's; a snapshot's windows too). */
	static int color(int id) {
		return COLORS[Math.abs(id) % COLORS.length];
	}
	/** Where a new picture in picture goes when the controller gives no place (-1): the lower right ninth. */
	private static final int PIP_LEFT = 43690;
	private static final int PIP_TOP = 43690;

	private BoxRemote() {
	}

	static void register(BoxStandIn box) {
		box.on(RemoteModuleDefines.METHOD_REMOTE_STATUS_SYNC, BoxRemote::statusSync);
		box.on(RemoteModuleDefines.METHOD_REMOTE_VOLUME_CONTROL_GET, BoxRemote::volumeGet);
		box.on(RemoteModuleDefines.METHOD_REMOTE_VOLUME_CONTROL_SET, BoxRemote::volumeSet);
		box.on(RemoteModuleDefines.METHOD_REMOTE_STANDBY, BoxRemote::standby);
		box.on(RemoteModuleDefines.METHOD_REMOTE_SCREEN_TRANSFORM, BoxRemote::screenTransform);
		box.on(RemoteModuleDefines.METHOD_REMOTE_SCREEN_MOTION_EVENT, BoxRemote::motionEvent);
		box.on(RemoteModuleDefines.METHOD_REMOTE_SWITCH_SCREEN_MODE, BoxRemote::switchScreenMode);
		box.on(RemoteModuleDefines.METHOD_REMOTE_SWITCH_PIP, BoxRemote::switchPiP);
	}

	/**
	 * The whole picture: mode, transform, PiP, sources, layout, recording time, features; then the
	 * thumbnail of each source. A controller logging in wakes the box from standby.
	 */
	static void statusSync(BoxStandIn.Request r) {
		BoxState s = r.state;
		s.standby = false;
		RemoteModuleDefines.tagRemoteStatusSyncResponse rsp = new RemoteModuleDefines.tagRemoteStatusSyncResponse();
		rsp.MethodName = RemoteModuleDefines.METHOD_REMOTE_STATUS_SYNC_RESPONSE;
		rsp.Mode = s.mode;
		rsp.ScreenTransform = s.screenTransform;
		rsp.PiPList = s.pipList;
		rsp.SurfaceList = s.surfaceList;
		rsp.SwitchRectList = s.switchRectList;
		rsp.SwitchIdList = s.switchIdList;
		rsp.RecordElapsedTime = s.recordStartTime == 0 ? 0 : (System.currentTimeMillis() - s.recordStartTime) / 1000;
		rsp.SupportRelay = s.supportRelay;
		rsp.SupportIPCamera = s.supportIPCamera;
		r.reply(rsp);
		for (Protocol.tagSurfaceItem item : s.surfaceList) {
			RemoteModuleDefines.tagRemoteSurfaceThumbnail t = new RemoteModuleDefines.tagRemoteSurfaceThumbnail();
			t.MethodName = RemoteModuleDefines.METHOD_REMOTE_SURFACE_THUMBNAIL;
			t.Id = item.Id;
			// The thumbnail in this stub is a JPEG of one colour chosen by the source's Id, not a
			// picture of what the source shows as a real box would send.
			t.JpegData = Base64.getEncoder().encodeToString(BoxOptions.jpeg(color(item.Id)));
			r.reply(t);
		}
	}

	static void volumeGet(BoxStandIn.Request r) {
		BoxState s = r.state;
		RemoteModuleDefines.tagRemoteVolumeControlGetResponse rsp = new RemoteModuleDefines.tagRemoteVolumeControlGetResponse();
		rsp.MethodName = RemoteModuleDefines.METHOD_REMOTE_VOLUME_CONTROL_GET_RESPONSE;
		rsp.MuteStatus = s.muted ? RemoteModuleDefines.REMOTE_VOLUME_CONTROL_MUTE_STATUS_MUTED
				: RemoteModuleDefines.REMOTE_VOLUME_CONTROL_MUTE_STATUS_UNMUTED;
		rsp.CurrentValue = s.volume;
		rsp.Result = RemoteModuleDefines.RESULT_VOLUME_CONTROL_SUCCUCE;
		r.reply(rsp);
	}

	/** Up or down a step, a value of 0..100, unmute or mute; the answer carries the new state. */
	static void volumeSet(BoxStandIn.Request r) {
		RemoteModuleDefines.tagRemoteVolumeControlSet req = r.body(RemoteModuleDefines.tagRemoteVolumeControlSet.class);
		BoxState s = r.state;
		int result = RemoteModuleDefines.RESULT_VOLUME_CONTROL_SUCCUCE;
		switch (req.Type) {
			case RemoteModuleDefines.REMOTE_VOLUME_CONTROL_TYPE_INCREASE:
				s.volume = Math.min(100, s.volume + BoxState.VOLUME_STEP);
				break;
			case RemoteModuleDefines.REMOTE_VOLUME_CONTROL_TYPE_DECREASE:
				s.volume = Math.max(0, s.volume - BoxState.VOLUME_STEP);
				break;
			case RemoteModuleDefines.REMOTE_VOLUME_CONTROL_TYPE_SPECIFY:
				if (req.SpecifyValue < 0 || req.SpecifyValue > 100) {
					result = RemoteModuleDefines.RESULT_VOLUME_CONTROL_SPECIFY_VALUE_OVER_LIMIT;
				} else {
					s.volume = req.SpecifyValue;
				}
				break;
			case RemoteModuleDefines.REMOTE_VOLUME_CONTROL_TYPE_UNMUTE:
				s.muted = false;
				break;
			case RemoteModuleDefines.REMOTE_VOLUME_CONTROL_TYPE_MUTE:
				s.muted = true;
				break;
			default:
				result = RemoteModuleDefines.RESULT_VOLUME_CONTROL_TYPE_UNSUPPORT;
				break;
		}
		RemoteModuleDefines.tagRemoteVolumeControlSetResponse rsp = new RemoteModuleDefines.tagRemoteVolumeControlSetResponse();
		rsp.MethodName = RemoteModuleDefines.METHOD_REMOTE_VOLUME_CONTROL_SET_RESPONSE;
		rsp.MuteStatus = s.muted ? RemoteModuleDefines.REMOTE_VOLUME_CONTROL_MUTE_STATUS_MUTED
				: RemoteModuleDefines.REMOTE_VOLUME_CONTROL_MUTE_STATUS_UNMUTED;
		rsp.CurrentValue = s.volume;
		rsp.Result = result;
		r.reply(rsp);
	}

	/** The box goes to standby; it answers nothing. */
	static void standby(BoxStandIn.Request r) {
		r.state.standby = true;
	}

	/** The part of the picture the controller zoomed to; no answer. */
	static void screenTransform(BoxStandIn.Request r) {
		RemoteModuleDefines.tagRemoteScreenTransform req = r.body(RemoteModuleDefines.tagRemoteScreenTransform.class);
		RemoteModuleDefines.tagRemoteScreenTransform t = new RemoteModuleDefines.tagRemoteScreenTransform();
		t.X0 = req.X0;
		t.Y0 = req.Y0;
		t.X1 = req.X1;
		t.Y1 = req.Y1;
		t.Scale = req.Scale;
		r.state.screenTransform = t;
	}

	/**
	 * A double tap at X, Y (0..65535): in a layout of several windows the tapped one fills the
	 * screen; tapped again, the windows come back. The box tells the controller with
	 * RemoteSwitchScreenMode. A single tap (control mode) changes nothing here.
	 */
	static void motionEvent(BoxStandIn.Request r) {
		RemoteModuleDefines.tagRemoteScreenMotionEvent req = r.body(RemoteModuleDefines.tagRemoteScreenMotionEvent.class);
		BoxState s = r.state;
		if (req.Type != RemoteModuleDefines.REMOTE_SCREEN_MOTION_EVENT_TYPE_DOUBLE_TAP) {
			return;
		}
		if (s.mode > RemoteModuleDefines.REMOTE_SWITCH_SCREEN_MODE_1) {
			int window = -1;
			for (int i = 0; i < s.switchRectList.size(); i++) {
				if (s.switchRectList.get(i).contains(req.X, req.Y)) {
					window = i;
					break;
				}
			}
			if (window < 0 || s.switchIdList.get(window) == 0) {
				return;
			}
			s.splitMode = s.mode;
			s.splitIdList = new ArrayList<>(s.switchIdList);
			ArrayList<Integer> ids = new ArrayList<>();
			ids.add(s.switchIdList.get(window));
			setLayout(s, RemoteModuleDefines.REMOTE_SWITCH_SCREEN_MODE_1, ids);
		} else if (s.splitMode > RemoteModuleDefines.REMOTE_SWITCH_SCREEN_MODE_1) {
			setLayout(s, s.splitMode, s.splitIdList);
			s.splitMode = 0;
		} else {
			return;
		}
		RemoteModuleDefines.tagRemoteSwitchScreenMode push = new RemoteModuleDefines.tagRemoteSwitchScreenMode();
		push.MethodName = RemoteModuleDefines.METHOD_REMOTE_SWITCH_SCREEN_MODE;
		push.Mode = s.mode;
		push.SwitchRectList = s.switchRectList;
		push.SwitchIdList = s.switchIdList;
		r.reply(push);
	}

	/** A layout of 1..4 windows and the source of each (0 or an unknown id: an empty window). */
	static void switchScreenMode(BoxStandIn.Request r) {
		RemoteModuleDefines.tagRemoteSwitchScreenMode req = r.body(RemoteModuleDefines.tagRemoteSwitchScreenMode.class);
		BoxState s = r.state;
		RemoteModuleDefines.tagRemoteSwitchScreenModeResponse rsp = new RemoteModuleDefines.tagRemoteSwitchScreenModeResponse();
		rsp.MethodName = RemoteModuleDefines.METHOD_REMOTE_SWITCH_SCREEN_MODE_RESPONSE;
		if (req.Mode < RemoteModuleDefines.REMOTE_SWITCH_SCREEN_MODE_1 || req.Mode > RemoteModuleDefines.REMOTE_SWITCH_SCREEN_MODE_4) {
			rsp.Result = RemoteModuleDefines.RESULT_SWITCH_SCREEN_MODE_UNSUPPORT;
		} else {
			ArrayList<Integer> ids = new ArrayList<>();
			if (req.SwitchIdList != null) {
				for (Integer id : req.SwitchIdList) {
					ids.add(hasSurface(s, id) ? id : 0);
				}
			}
			setLayout(s, req.Mode, ids);
			s.splitMode = 0;
			rsp.Result = RemoteModuleDefines.RESULT_SWITCH_SCREEN_SUCCUCE;
		}
		rsp.Describe = RemoteModuleDefines.RESULT_SWITCH_SCREEN_DESCRIBE[rsp.Result];
		rsp.SwitchRectList = s.switchRectList;
		r.reply(rsp);
	}

	/**
	 * No list ends the picture in picture; an item of a known source starts or moves it (at -1 the
	 * box places it itself). The answer carries the box's picture in picture, or no list.
	 */
	static void switchPiP(BoxStandIn.Request r) {
		RemoteModuleDefines.tagRemoteSwitchPiP req = r.body(RemoteModuleDefines.tagRemoteSwitchPiP.class);
		BoxState s = r.state;
		RemoteModuleDefines.tagRemoteSwitchPiPResponse rsp = new RemoteModuleDefines.tagRemoteSwitchPiPResponse();
		rsp.MethodName = RemoteModuleDefines.METHOD_REMOTE_SWITCH_PIP_RESPONSE;
		rsp.Result = RemoteModuleDefines.RESULT_SWITCH_PIP_SUCCUCE;
		if (req.PiPList == null || req.PiPList.isEmpty()) {
			s.pipList.clear();
		} else if (!hasSurface(s, req.PiPList.get(0).Id)) {
			rsp.Result = RemoteModuleDefines.RESULT_SWITCH_PIP_ERROR;
		} else {
			Protocol.tagPiPItem item = req.PiPList.get(0);
			if (item.Left < 0 || item.Top < 0 || item.Right < 0 || item.Bottom < 0) {
				item.Left = PIP_LEFT;
				item.Top = PIP_TOP;
				item.Right = 65535;
				item.Bottom = 65535;
			}
			s.pipList.clear();
			s.pipList.add(item);
		}
		rsp.PiPList = s.pipList.isEmpty() ? null : new ArrayList<>(s.pipList);
		r.reply(rsp);
	}

	static boolean hasSurface(BoxState s, int id) {
		for (Protocol.tagSurfaceItem item : s.surfaceList) {
			if (item.Id == id) {
				return true;
			}
		}
		return false;
	}

	/** Sets the layout: ids padded with empty windows (0) or cut to the mode, and the windows' places. */
	static void setLayout(BoxState s, int mode, List<Integer> ids) {
		ArrayList<Integer> list = new ArrayList<>(ids.subList(0, Math.min(mode, ids.size())));
		while (list.size() < mode) {
			list.add(0);
		}
		s.mode = mode;
		s.switchIdList = list;
		s.switchRectList = rects(mode);
	}

	/** The windows of a mode in 0..65535 units: 1 whole, 2 side by side, 3 a half and two quarters, 4 quarters. */
	static ArrayList<Rect> rects(int mode) {
		ArrayList<Rect> list = new ArrayList<>();
		int h = 32767;
		switch (mode) {
			case RemoteModuleDefines.REMOTE_SWITCH_SCREEN_MODE_2:
				list.add(new Rect(0, 0, h, 65535));
				list.add(new Rect(h + 1, 0, 65535, 65535));
				break;
			case RemoteModuleDefines.REMOTE_SWITCH_SCREEN_MODE_3:
				list.add(new Rect(0, 0, h, 65535));
				list.add(new Rect(h + 1, 0, 65535, h));
				list.add(new Rect(h + 1, h + 1, 65535, 65535));
				break;
			case RemoteModuleDefines.REMOTE_SWITCH_SCREEN_MODE_4:
				list.add(new Rect(0, 0, h, h));
				list.add(new Rect(h + 1, 0, 65535, h));
				list.add(new Rect(0, h + 1, h, 65535));
				list.add(new Rect(h + 1, h + 1, 65535, 65535));
				break;
			default:
				list.add(new Rect(0, 0, 65535, 65535));
				break;
		}
		return list;
	}
}
