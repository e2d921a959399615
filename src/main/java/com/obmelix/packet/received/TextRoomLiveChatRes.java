/*
 * Decodes one live chat message into a TextRoomChat. A fixed 96-byte part carries the content
 * length, followed by that many content bytes. Failed reads leave data null, and the body buffer
 * is always released.
 */
package com.obmelix.packet.received;

import com.obmelix.model.TextRoomChat;

import io.netty.buffer.ByteBuf;

public class TextRoomLiveChatRes extends ReceivedPacket {
	private TextRoomChat data;
	
	public TextRoomLiveChatRes(ReceivedPacket info, ByteBuf byteBuf) {
		super(info, byteBuf);
		if(byteBuf != null)
			try {
			    int roomId = readInt(byteBuf);
			    int from = readInt(byteBuf);
			    String fromNick = readString(byteBuf, 32);
			    int fromGroupId = readInt(byteBuf);
			    int to = readInt(byteBuf);
			    String toNick = readString(byteBuf, 32);
			    int toGroupId = readInt(byteBuf);
			    // Unlike the reply packet, this flag is one byte, sits before the time and is not
			    // copied to the model.
			    byte flag = readByte(byteBuf);
			    long time = readTime(byteBuf);
			    short contentLen = readShort(byteBuf);
			    byte clientType = readByte(byteBuf);
			    String content = readString(byteBuf, contentLen);
			    data = new TextRoomChat();
			    data.setRoomId(roomId);
			    data.setFrom(from);
			    data.setFromNick(fromNick);
			    data.setTo(to);
			    data.setToNick(toNick);
			    data.setTime(time);
			    data.setContent(content);
			    // As in TextLiveChatReplyRes, a non-zero recipient id makes the message private.
			    data.setPrivately(to != 0);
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
