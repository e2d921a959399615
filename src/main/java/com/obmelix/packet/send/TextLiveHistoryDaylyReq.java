/*
 * Builds a daily history polling request. Setters fill the room, user and lecturer IDs, message
 * ID, count and date, and getBodyBytes writes them into a 34-byte body without prefix or packet
 * ID.
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

/** 按天轮询消息请求 */
public class TextLiveHistoryDaylyReq extends SendPacket {
	private static final short CMD_MAIN = 0x6c;
	private static final short CMD_SUB = 0x27ae;
	private static final int PACKET_SIZE = 34;
	/** 房间id */
	private int roomId;
	/** 用户id */
	private int userId;
	/** 讲师id */
	private int lecturerId;
	/** 消息类型 */
	private short type;
	/** 文本消息id */
	private long messageId;
	/** 数目 */
	private int count;
	/** 日期 */
	private int date;
	/** 开始索引 */
	private int startIndex;

	public TextLiveHistoryDaylyReq() {
		super(CMD_MAIN, CMD_SUB);
	}

	@Override
	public int getPacketSize() {
		return PACKET_SIZE;
	}

	@Override
	public boolean appendPacketPrefix() {
		return false;
	}

	@Override
	public boolean appendPacketId() {
		return false;
	}

	@Override
	public byte[] getBodyBytes() {
		// Fields go out in the order room, user, lecturer, type, message ID, count, date and start
		// index; type is a short and messageId a long, so their widths come from TypeUtil's short
		// and long overloads.
		byte[] body = new byte[PACKET_SIZE];

		int index = 0;
		byte[] temp;

		// roomId
		temp = TypeUtil.toBytes(roomId);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// userId
		temp = TypeUtil.toBytes(userId);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// lecturerId
		temp = TypeUtil.toBytes(lecturerId);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// type
		temp = TypeUtil.toBytes(type);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// messageId
		temp = TypeUtil.toBytes(messageId);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// count
		temp = TypeUtil.toBytes(count);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// date
		temp = TypeUtil.toBytes(date);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// startIndex
		temp = TypeUtil.toBytes(startIndex);
		System.arraycopy(temp, 0, body, index, temp.length);

		return body;
	}

	public void setRoomId(int roomid) {
		this.roomId = roomid;
	}

	public void setUserId(int userid) {
		this.userId = userid;
	}

	public void setLecturerId(int lecturerId) {
		this.lecturerId = lecturerId;
	}

	public void setDate(int date) {
		this.date = date;
	}

	/**
	 * Stored as a long, unlike the int IDs, so it takes the long conversion when the body is
	 * built.
	 */
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * Takes no argument and always sets type 1; without this call the type is written as 0.
	 */
	public void setMessageType() {
		this.type = 1;
	}
}
