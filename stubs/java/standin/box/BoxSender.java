package standin.box;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import belrenor.nt.module.ModuleHelper;
import belrenor.nt.module.SenderLoginModuleDefines;

/**
 * Part of the cast box stand-in: the SenderData model (the phone's screen cast to the box), answered from the box's state.
 * A frame is the 4 bytes "H264" and an encoded picture; "STOP" ends the cast. The box keeps the count of the frames,
 * the last one and whether the cast is stopped (BoxState.sender*), and answers nothing on this model, as the app
 * expects. {@link #control} is the box pausing (0) or resuming (1) its senders (SenderControl on the SenderLogin model).
 */
public final class BoxSender {

	private static final byte[] TAG_FRAME = "H264".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] TAG_STOP = "STOP".getBytes(StandardCharsets.US_ASCII);

	private BoxSender() {
	}

	static void register(BoxStandIn box) {
		box.onModel(ModuleHelper.Model_SenderData, BoxSender::data);
	}

	static void data(BoxStandIn.Request r) {
		BoxState s = r.state;
		if (!s.isLoggedIn(r.connection)) {
			return;
		}
		byte[] p = r.payload;
		// This stub only counts the frame and keeps its bytes. It never decodes or shows the
		// picture, as a real cast box does with the phone's screen.
		if (p.length >= 4 && Arrays.equals(p, 0, 4, TAG_FRAME, 0, 4)) {
			s.senderFrames++;
			s.senderLastFrame = Arrays.copyOfRange(p, 4, p.length);
			s.senderStopped = false;
		} else if (Arrays.equals(p, TAG_STOP)) {
			s.senderStopped = true;
		}
	}

	/** Sends SenderControl with this ControlCode (SenderLoginModuleDefines.CONTROL_CODE_PAUSE / _PLAY) to every sender. */
	public static void control(BoxStandIn box, int controlCode) {
		SenderLoginModuleDefines.tagSenderControlRequest msg = new SenderLoginModuleDefines.tagSenderControlRequest();
		msg.ControlCode = controlCode;
		synchronized (box.state()) {
			for (BoxStandIn.Connection c : box.state().senders) {
				c.send(ModuleHelper.Model_SenderLogin, msg);
			}
		}
	}
}
