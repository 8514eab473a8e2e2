/*
 * Pairs a Protocol.ELCSB_PACKET with a size. read builds a fresh packet from the buffer and takes
 * mcbSize from its mnPacketSize, while the two-argument constructor takes both as given.
 */
package belrenor.ux.annotation;

import java.nio.ByteBuffer;

import belrenor.nt.Protocol;

public class PACKET_INFO {
	
	public int mcbSize = 0;
	public Protocol.ELCSB_PACKET mPacket = null;
	
	public PACKET_INFO(){
		mcbSize = 0;
		mPacket = null;
	}

	public void read(ByteBuffer buf) {
		mPacket = new Protocol.ELCSB_PACKET();
		mPacket.read(buf);
		mcbSize = mPacket.mnPacketSize;
	}
	
	public PACKET_INFO(Protocol.ELCSB_PACKET packet, int nPacketSize) {
		mcbSize = nPacketSize;
		mPacket = packet;
	}
}
