/*
 * Decodes a list of text-room history days into TextRoomHistoryDate entries. Both hooks return
 * true, so the super constructor first reads a 12-byte prefix and an int as the packet id. The
 * rest of the body is read as back-to-back records until it is empty. The list exists even when
 * the buffer is null.
 */
package com.obmelix.packet.received;

import com.obmelix.model.TextRoomHistoryDate;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

public class TextLiveHistoryListRes extends ReceivedPacket {
	private List<TextRoomHistoryDate> data;
	
	public TextLiveHistoryListRes(ReceivedPacket info, ByteBuf byteBuf) {
		super(info, byteBuf);
		data = new ArrayList<TextRoomHistoryDate>();
		if(byteBuf != null)
			try {
				// Each record is 44 bytes. A trailing fragment shorter than that throws mid-record
				// and keeps the records already added, so 100 bytes give two entries.
				while(byteBuf.readableBytes() > 0){
					int roomId = readInt(byteBuf);
					int recordId = readInt(byteBuf);
					int anchorId = readInt(byteBuf);
					int dateValue = readInt(byteBuf);
					// Only the start time goes through readTime; the end time is stored as the raw
					// long.
					long startTime = readTime(byteBuf);
					long endTime = readLong(byteBuf);
					int moods = readInt(byteBuf);
					int answerCount = readInt(byteBuf);
					int totalCount = readInt(byteBuf);
					
					TextRoomHistoryDate date = new TextRoomHistoryDate();
					date.setRoomId(roomId);
					date.setLecturerId(anchorId);
					date.setDate(dateValue);
					date.setBeginTime(startTime);
					date.setEndTime(endTime);
					date.setMoods(moods);
					date.setAnswerCount(answerCount);
					date.setTotalCount(totalCount);
					
					data.add(date);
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
