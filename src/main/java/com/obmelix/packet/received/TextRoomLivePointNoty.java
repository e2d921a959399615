/*
 * Decodes a live message notification into a TextRoomMessageCommon from a 42-byte fixed part
 * followed by messageLen content bytes. A body too short to read leaves data null, and the buffer
 * is released in every case.
 */
package com.obmelix.packet.received;

import com.obmelix.model.TextRoomMessageCommon;

import io.netty.buffer.ByteBuf;

public class TextRoomLivePointNoty extends ReceivedPacket {
	private TextRoomMessageCommon data;
	
	public TextRoomLivePointNoty(ReceivedPacket info, ByteBuf byteBuf) {
		super(info, byteBuf);
		if(byteBuf != null)
			try {
				int roomId = readInt(byteBuf);
				// The viewpoint id and read count are consumed but not copied to the model.
				int viewpointId = readInt(byteBuf);
				int readCount = readInt(byteBuf);
				long messageId = readLong(byteBuf);
				short liveType = readShort(byteBuf);
				short messageLen = readShort(byteBuf);
				long startTime = readTime(byteBuf);
				long likeCount = readLong(byteBuf);
				// Client type is two bytes here, where the other text-room packets read one.
				short clientType = readShort(byteBuf);
				String content = readString(byteBuf, messageLen);
				data = new TextRoomMessageCommon();
				data.setContent(content);
				data.setLikeCount(likeCount);
				data.setRoomId(roomId);
				data.setId(messageId);
				data.setTime(startTime);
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
