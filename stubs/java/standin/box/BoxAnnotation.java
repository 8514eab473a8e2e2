package standin.box;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import belrenor.nt.Protocol;
import belrenor.ux.annotation.WBShareCommon;

/**
 * Part of the cast box stand-in: annotation packets (ANNO_PACKET, as JNIJTCSendAnnotationData sends
 * them) are relayed, as they came and under their sender's token, to every logged-in client, the
 * sender included, except a request for a saved board (HISTORY_START_REQ), which the box answers by
 * starting that board (HISTORY_START, the same file name) on every client. The box can also draw as another sender would (sendStroke), for a client to
 * receive a stroke it did not draw.
 */
public final class BoxAnnotation {

	/** The address stamped on the box's own packets: 127.0.0.1, little-endian as the app keeps addresses. */
	public static final int BOX_ADDRESS = 0x0100007F;
	/** Pen width as the app sends it: 12 per mille of the canvas width, times 65535. */
	static final int PEN_WIDTH = (int) (12 / 1000.0f * 65535.0f);

	private BoxAnnotation() {
	}

	static void register(BoxStandIn box) {
		box.onModel(BoxStandIn.MODEL_ANNOTATION, BoxAnnotation::relay);
	}

	static void relay(BoxStandIn.Request r) {
		byte[] payload = r.payload;
		String token = r.connection.token;
		ByteBuffer b = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
		if (payload.length >= 8 && b.getInt(0) == Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal()
				&& b.getInt(4) == Protocol.ANNO_CMD_TYPE.ANNOCMD_HISTORY_START_REQ.ordinal()) {
			payload = payload.clone();
			ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).putInt(4, Protocol.ANNO_CMD_TYPE.ANNOCMD_HISTORY_START.ordinal());
			token = BoxStandIn.BOX_TOKEN;
		}
		for (BoxStandIn.Connection c : r.box.connections()) {
			if (r.state.isLoggedIn(c)) {
				c.send(r.modelId, token, payload);
			}
		}
	}

	/**
	 * Draws a pen stroke on every logged-in client as another sender does: a BEGIN packet at the
	 * first point, a MIDDLE packet for each further point (the last one a button-up) and a FINISH
	 * packet, all from BOX_ADDRESS under the box's token. Points are x, y pairs in 0..65535 of the
	 * canvas; argb is an Android colour, sent with red and blue swapped as the app sends colours.
	 */
	public static void sendStroke(BoxStandIn box, int canvasId, int graphId, int argb, int... xy) {
		int order = 0;
		Protocol.ELCSB_GRAPHIC_PACKET begin = new Protocol.ELCSB_GRAPHIC_PACKET();
		begin.mdwType = WBShareCommon.Data_Type.DATA_BEGIN.ordinal();
		begin.mbeginPacket = new Protocol.ELCSB_BEGIN_PACKET();
		begin.mbeginPacket.mnGraphType = WBShareCommon.DrawType.DT_NORMALPEN.ordinal();
		begin.mbeginPacket.mnMouseState = WBShareCommon.MouseState.MS_LBTNDOWN.ordinal();
		begin.mbeginPacket.mnWidth = PEN_WIDTH;
		begin.mbeginPacket.mncolor = 0xFF000000 | (argb & 0xFF) << 16 | argb & 0xFF00 | (argb >> 16) & 0xFF;
		begin.mbeginPacket.nCanvasScale = 1000000;
		begin.mbeginPacket.mPoint = new Protocol.POINT(xy[0], xy[1]);
		begin.mbeginPacket.mnHWBWidth = 32767;
		begin.mbeginPacket.mnHWBHeight = 21845;
		send(box, graph(canvasId, graphId, order++, false, begin, Protocol.ELCSB_BEGIN_PACKET.size()));
		for (int i = 2; i + 1 < xy.length; i += 2) {
			Protocol.ELCSB_GRAPHIC_PACKET middle = new Protocol.ELCSB_GRAPHIC_PACKET();
			middle.mdwType = WBShareCommon.Data_Type.DATA_MIDDLE.ordinal();
			middle.mMiddlePacket = new Protocol.ELCSB_MIDDLE_PACKET();
			middle.mMiddlePacket.mpoint = new Protocol.POINT(xy[i], xy[i + 1]);
			middle.mMiddlePacket.mnMouseState = (i + 2 < xy.length ? WBShareCommon.MouseState.MS_LBTNMOUSE
					: WBShareCommon.MouseState.MS_LBTNUP).ordinal();
			send(box, graph(canvasId, graphId, order++, false, middle, Protocol.ELCSB_MIDDLE_PACKET.size()));
		}
		Protocol.ELCSB_GRAPHIC_PACKET finish = new Protocol.ELCSB_GRAPHIC_PACKET();
		finish.mdwType = WBShareCommon.Data_Type.DATA_FINISH.ordinal();
		finish.mfinishPacket = new Protocol.ELCSB_FINISH_PACKET();
		send(box, graph(canvasId, graphId, order, true, finish, Protocol.ELCSB_FINISH_PACKET.size()));
	}

	private static Protocol.ANNO_PACKET graph(int canvasId, int graphId, int order, boolean finish,
			Protocol.ELCSB_GRAPHIC_PACKET data, int dataSize) {
		Protocol.ANNO_PACKET packet = new Protocol.ANNO_PACKET();
		packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal();
		packet.mSBPacket = new Protocol.ELCSB_PACKET();
		packet.mSBPacket.mdwMagic = WBShareCommon.Packet_Type.PT_GRAPH.ordinal();
		packet.mSBPacket.mdwCanvasId = canvasId;
		packet.mSBPacket.mdwIpAddress = BOX_ADDRESS;
		packet.mSBPacket.mnPacketSize = Protocol.ELCSB_PACKET.size() + Protocol.ELCSB_GRAPHIC_PACKET.size() + dataSize;
		packet.mSBPacket.mnGraphID = graphId;
		packet.mSBPacket.mnPacketOrder = order;
		packet.mSBPacket.mbFinish = finish;
		packet.mSBPacket.mgraphPacket = data;
		return packet;
	}

	private static void send(BoxStandIn box, Protocol.ANNO_PACKET packet) {
		ByteBuffer b = ByteBuffer.allocate(Protocol.ANNO_PACKET.size() + packet.mSBPacket.mnPacketSize);
		packet.write(b);
		synchronized (box.state()) {
			for (BoxStandIn.Connection c : box.connections()) {
				if (box.state().isLoggedIn(c)) {
					c.send(BoxStandIn.MODEL_ANNOTATION, BoxStandIn.BOX_TOKEN, b.array());
				}
			}
		}
	}
}
