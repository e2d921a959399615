/*
 * Decodes a single live text message into a TextRoomMessageCommon. A 29-byte fixed part ends in
 * the client-type byte, and the fourth short gives the number of content bytes that follow. Failed
 * reads leave data null, and the body buffer is always released.
 */
package com.obmelix.packet.received;

import com.obmelix.model.TextRoomMessageCommon;

import io.netty.buffer.ByteBuf;

public class TextRoomLiveMessageRes extends ReceivedPacket {
	private TextRoomMessageCommon data;
	
	public TextRoomLiveMessageRes(ReceivedPacket info, ByteBuf byteBuf) {
		super(info, byteBuf);
		if(byteBuf != null)
			try {
				int roomId = readInt(byteBuf);
				long messageId = readLong(byteBuf);
				// These two shorts are consumed to reach the type and length but are not copied to
				// the model.
				short txtId0 = readShort(byteBuf);
				short txtId1 = readShort(byteBuf);
				short liveType = readShort(byteBuf);
				short length = readShort(byteBuf);
				long time = readTime(byteBuf);
				byte clientType = readByte(byteBuf);
				String content = readString(byteBuf, length);
				data = new TextRoomMessageCommon();
				data.setContent(content);
				data.setRoomId(roomId);
				data.setId(messageId);
				data.setTime(time);
				data.setType(liveType);
				data.setClientType(clientType);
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
