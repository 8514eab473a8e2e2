package standin.box;

import belrenor.nt.module.RemoteModuleDefines;

/**
 * Part of the cast box stand-in: the requests of the Remote model, answered from the box's state.
 */
final class BoxRemote {

	private BoxRemote() {
	}

	static void register(BoxStandIn box) {
		box.on(RemoteModuleDefines.METHOD_REMOTE_STATUS_SYNC, BoxRemote::statusSync);
	}

	/** The whole picture: mode, transform, PiP, sources, layout, recording time, features. */
	static void statusSync(BoxStandIn.Request r) {
		BoxState s = r.state;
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
	}
}
