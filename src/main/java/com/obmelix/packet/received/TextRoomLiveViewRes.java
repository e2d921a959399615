/*
 * Decodes one viewpoint article into a TextRoomViewpoint. A 67-byte fixed part carries the title
 * and content lengths, followed by the title and then the content. The long viewpoint id becomes
 * the model's id, while record id and flag are consumed but not stored. A body too short to read
 * leaves data null, and the buffer is always released.
 */
package com.obmelix.packet.received;

import com.obmelix.model.TextRoomViewpoint;

import io.netty.buffer.ByteBuf;

public class TextRoomLiveViewRes extends ReceivedPacket {
	private TextRoomViewpoint data;
	
	public TextRoomLiveViewRes(ReceivedPacket info, ByteBuf byteBuf) {
		super(info, byteBuf);
		if(byteBuf != null)
			try {
			    int roomId = readInt(byteBuf);
			    int recordId = readInt(byteBuf);
			    int typeId = readInt(byteBuf);
			    long viewpointId = readLong(byteBuf);
			    short flag = readShort(byteBuf);
			    // Both lengths are read before either text, so a 10-byte title and 200-byte
			    // content make a 277-byte body.
			    short titleLen = readShort(byteBuf);
			    short contentLen = readShort(byteBuf);
			    long time = readTime(byteBuf);
			    long readCount = readLong(byteBuf);
			    long likeCount = readLong(byteBuf);
			    long commentCount = readLong(byteBuf);
			    long flowerCount = readLong(byteBuf);
			    byte clientType = readByte(byteBuf);
			    String title = readString(byteBuf, titleLen);
			    String content = readString(byteBuf, contentLen);
			    data = new TextRoomViewpoint();
			    data.setId(viewpointId);
			    data.setRoomId(roomId);
			    data.setTypeId(typeId);
			    data.setTitle(title);
			    data.setContent(content);
			    data.setReadCount(readCount);
			    data.setLikeCount(likeCount);
			    data.setCommentCount(commentCount);
			    data.setFlowerCount(flowerCount);
			    data.setTime(time);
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
