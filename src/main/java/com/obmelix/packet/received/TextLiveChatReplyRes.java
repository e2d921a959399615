/*
 * Decodes a text-room chat reply into a list. The list holds a TextRoomChat carrying the reply
 * text and, when the flag is 1, also a TextRoomMessageInteraction of type 4 pairing the question
 * with the reply. The list is created before any read, so a failed parse leaves it empty rather
 * than null. The body buffer is always released.
 */
package com.obmelix.packet.received;

import com.obmelix.model.TextRoomChat;
import com.obmelix.model.TextRoomMessageInteraction;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

public class TextLiveChatReplyRes extends ReceivedPacket {
	private List<Object> data;
	
	public TextLiveChatReplyRes(ReceivedPacket info, ByteBuf byteBuf) {
		super(info, byteBuf);
		if(byteBuf != null)
			try {
				data = new ArrayList<Object>();
				int roomId = readInt(byteBuf);
				int from = readInt(byteBuf);
				String fromNick = readString(byteBuf, 32);
				int fromGroupId = readInt(byteBuf);
				int to = readInt(byteBuf);
				String toNick = readString(byteBuf, 32);
				int toGroupId = readInt(byteBuf);
				long time = readTime(byteBuf);
				// The two text lengths sit inside a fixed 107-byte prefix, and the texts follow it
				// with the request first. Lengths 10 and 20 make a 137-byte body.
				short reqContentLen = readShort(byteBuf);
				short resContentLen = readShort(byteBuf);
				short flag = readShort(byteBuf);
				byte clientType = readByte(byteBuf);
				long messageId = readLong(byteBuf);
				String reqContent = readString(byteBuf, reqContentLen);
				String resContent = readString(byteBuf, resContentLen);
				
				TextRoomChat chatMsg = new TextRoomChat();
				chatMsg.setRoomId(roomId);
				chatMsg.setFrom(from);
				chatMsg.setFromNick(fromNick);
				chatMsg.setTo(to);
				chatMsg.setToNick(toNick);
				chatMsg.setTime(time);
				chatMsg.setContent(resContent);
				// A non-zero recipient id marks the chat as private.
				chatMsg.setPrivately(to != 0);
				chatMsg.setClientType(clientType);
				data.add(chatMsg);
				// Type 4 is the same question-and-answer type that TextRoomLiveListRes maps to
				// TextRoomMessageInteraction.
				if(flag == 1){
					TextRoomMessageInteraction interaction = new TextRoomMessageInteraction();
					interaction.setRoomId(roomId);
					interaction.setId(messageId);
					interaction.setTime(time);
					interaction.setType(4);
					interaction.setClientType(clientType);
					interaction.setAsk(reqContent);
					interaction.setAnswer(resContent);
					data.add(interaction);
				}
				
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
