/*
 * Decodes a packet-id-prefixed list of live text-room messages. Each record becomes one
 * TextRoomMessage subtype chosen by the live type, and the shared fields are filled after the
 * switch. Records are read until the buffer is empty; a record cut short throws and keeps earlier
 * entries. A null buffer leaves data null.
 */
package com.obmelix.packet.received;

import com.obmelix.model.TextRoomMessage;
import com.obmelix.model.TextRoomMessageCommon;
import com.obmelix.model.TextRoomMessageInteraction;
import com.obmelix.model.TextRoomMessageViewpoint;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

public class TextRoomLiveListRes extends ReceivedPacket{
	private List<TextRoomMessage> data;	
	
	public TextRoomLiveListRes(ReceivedPacket info, ByteBuf byteBuf) {
		super(info, byteBuf);
		if(byteBuf != null)
			try {
				data = new ArrayList<TextRoomMessage>();
				
				// Each record has a 91-byte fixed part, then titleLen bytes of title, then
				// contentLen bytes of content for type 4 only.
				while(byteBuf.readableBytes() > 0){
					int roomId = readInt(byteBuf);
					int viewpointId = readInt(byteBuf);
					int xuanguanViewCount = readInt(byteBuf);
					int goodCount = readInt(byteBuf);
					String anchorNickName = readString(byteBuf, 32);
					long liveMsgId = readLong(byteBuf);
					short viewpointTypeId = readShort(byteBuf);
					short viewpointState = readShort(byteBuf);
					short liveType = readShort(byteBuf);
					long zhuBoXuanGuanId = readLong(byteBuf);
					short titleLen = readShort(byteBuf);
					short contentLen = readShort(byteBuf);
					long startTime = readTime(byteBuf);
					long likeCount = readLong(byteBuf);
					byte clientType = readByte(byteBuf);
					String title = readString(byteBuf, titleLen);
					String content;
					TextRoomMessage msg;
					// Only type 4 consumes contentLen bytes; for every other type the next record
					// is parsed straight after the title.
					switch(liveType){
						case 4:{//问答
							msg = new TextRoomMessageInteraction();
							content = readString(byteBuf, contentLen);
							((TextRoomMessageInteraction)msg).setAsk(title);
							((TextRoomMessageInteraction)msg).setAnswer(content);
							break;
						}
						// Type 5 keeps the title as the brochure and the second long as the
						// viewpoint id.
						case 5:{
							msg = new TextRoomMessageViewpoint();
							((TextRoomMessageViewpoint)msg).setBrochure(title);
							((TextRoomMessageViewpoint)msg).setViewpointId(zhuBoXuanGuanId);
							break;
						}
						// Any other type carries the title as its text and keeps the like count.
						default:{
							msg = new TextRoomMessageCommon();
							((TextRoomMessageCommon)msg).setContent(title);
							((TextRoomMessageCommon)msg).setLikeCount(likeCount);
						}
					}
					msg.setRoomId(roomId);
					msg.setId(liveMsgId);
					msg.setTime(startTime);
					msg.setType(liveType);
					msg.setClientType(clientType);
					data.add(msg);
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
	
	protected boolean acceptPacketPrefix() {
		return true;
	}
	
	protected boolean acceptPacketId() {
		return true;
	}
}
