package standin.box;

import android.graphics.Rect;

import belrenor.nt.Protocol;
import belrenor.nt.module.RemoteModuleDefines;

/**
 * Part of the cast box stand-in: the Remote requests of snapshots and recording, answered from the box's state.
 */
final class BoxMedia {

	private BoxMedia() {
	}

	static void register(BoxStandIn box) {
		// Snapshot and short clip.
		box.on(RemoteModuleDefines.METHOD_REMOTE_SNAPSHOT, BoxMedia::snapshot);
		box.on(RemoteModuleDefines.METHOD_REMOTE_FULLFRAME, BoxMedia::fullFrame);
		// Record.
		box.on(RemoteModuleDefines.METHOD_REMOTE_RECORD, BoxMedia::record);
	}

	// ---- snapshot and short clip ----

	/**
	 * A picture of what the box shows (at a sixth of the stream's size): each window of the layout in
	 * its source's colour (an empty window black), the picture in picture over them. The answer
	 * carries it as a base64 JPEG.
	 */
	static void snapshot(BoxStandIn.Request r) {
		BoxState s = r.state;
		int w = s.streamWidth / 6;
		int h = s.streamHeight / 6;
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		for (int i = 0; i < s.switchRectList.size() && i < s.switchIdList.size(); i++) {
			fill(g, s, s.switchRectList.get(i), s.switchIdList.get(i), w, h);
		}
		for (Protocol.tagPiPItem pip : s.pipList) {
			fill(g, s, pip.FullScreen == 1 ? new Rect(0, 0, 65535, 65535) : new Rect(pip.Left, pip.Top, pip.Right, pip.Bottom),
					pip.Id, w, h);
		}
		g.dispose();
		RemoteModuleDefines.tagRemoteSnapshotResponse rsp = new RemoteModuleDefines.tagRemoteSnapshotResponse();
		rsp.MethodName = RemoteModuleDefines.METHOD_REMOTE_SNAPSHOT_RESPONSE;
		try {
			s.snapshotJpeg = BoxOptions.jpeg(image);
			s.snapshots++;
			rsp.Result = RemoteModuleDefines.RESULT_SNAPSHOT_SUCCUCE;
			rsp.JpegData = java.util.Base64.getEncoder().encodeToString(s.snapshotJpeg);
		} catch (IllegalStateException e) {
			rsp.Result = RemoteModuleDefines.RESULT_SNAPSHOT_ERROR;
		}
		rsp.Describe = RemoteModuleDefines.RESULT_SNAPSHOT_DESCRIBE[rsp.Result];
		r.reply(rsp);
	}

	/** A window (0..65535 units) of a source on a w x h picture. */
	private static void fill(java.awt.Graphics2D g, BoxState s, Rect rect, int id, int w, int h) {
		g.setColor(new java.awt.Color(BoxRemote.hasSurface(s, id) ? BoxRemote.color(id) : 0));
		int x0 = (int) ((long) rect.left * w / 65536);
		int y0 = (int) ((long) rect.top * h / 65536);
		g.fillRect(x0, y0, (int) ((long) (rect.right + 1) * w / 65536) - x0, (int) ((long) (rect.bottom + 1) * h / 65536) - y0);
	}

	/** The box sends a key frame on the video path (not here); it only counts the request. No answer. */
	static void fullFrame(BoxStandIn.Request r) {
		r.state.fullFrames++;
	}

	// ---- end of snapshot and short clip ----

	// ---- record ----

	/**
	 * Starts (StartOrStop 1) or stops (0) recording the box's screen onto its USB disk. Starting
	 * needs the disk and room on it; starting again answers how long the box has been recording.
	 */
	static void record(BoxStandIn.Request r) {
		RemoteModuleDefines.tagRemoteRecord req = r.body(RemoteModuleDefines.tagRemoteRecord.class);
		BoxState s = r.state;
		RemoteModuleDefines.tagRemoteRecordResponse rsp = new RemoteModuleDefines.tagRemoteRecordResponse();
		rsp.MethodName = RemoteModuleDefines.METHOD_REMOTE_RECORD_RESPONSE;
		rsp.StartOrStop = req.StartOrStop;
		if (req.StartOrStop == 1) {
			if (s.recordStartTime != 0) {
				rsp.Result = RemoteModuleDefines.RESULT_RECORD_ERROR_ALREADY_STARTED;
				rsp.ElapsedTime = (System.currentTimeMillis() - s.recordStartTime) / 1000;
			} else if (!s.usbDisk) {
				rsp.Result = RemoteModuleDefines.RESULT_RECORD_ERROR_STORAGE_NOT_EXIST;
			} else if (s.usbFreeSpace <= 0) {
				rsp.Result = RemoteModuleDefines.RESULT_RECORD_ERROR_STORAGE_SPACE_FULL;
			} else {
				s.recordStartTime = System.currentTimeMillis();
				rsp.Result = RemoteModuleDefines.RESULT_RECORD_SUCCUCE;
			}
		} else if (s.recordStartTime == 0) {
			rsp.Result = RemoteModuleDefines.RESULT_RECORD_ERROR_ALREADY_STOPPED;
		} else {
			s.recordStartTime = 0;
			rsp.Result = RemoteModuleDefines.RESULT_RECORD_SUCCUCE;
		}
		rsp.Describe = RemoteModuleDefines.RESULT_RECORD_DESCRIBE[rsp.Result];
		r.reply(rsp);
	}

	// ---- end of record ----
}
