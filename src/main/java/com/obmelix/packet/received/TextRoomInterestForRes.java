/*
 * Decodes the reply to an interest request into a Boolean that is true only when the result short
 * is 1. The other fields of the 16-byte body are consumed, and a body too short to read leaves
 * null.
 */
package com.obmelix.packet.received;

import io.netty.buffer.ByteBuf;

public class TextRoomInterestForRes extends ReceivedPacket {
	private Boolean data;
	
	public TextRoomInterestForRes(ReceivedPacket info, ByteBuf byteBuf) {
		super(info, byteBuf);
		if(byteBuf != null)
			try {
				int roomId = readInt(byteBuf);
				int userId = readInt(byteBuf);
				short res = readShort(byteBuf);
				int countInterest = readInt(byteBuf);
				int reason = readShort(byteBuf);
				
				data = res == 1;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				byteBuf.release();
			}
	}

	public Object getData() {
		return data;
	}

}
