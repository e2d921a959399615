/*
 * Builds a fixed 26-byte request for one page of a live room's list, either messages or key
 * points, starting from a message ID and limited to a count. The setters fill the fields, and
 * getBodyBytes writes them in the order room, user, lecturer, type, message ID, count. Unlike most
 * requests here, both appendPacketPrefix and appendPacketId return true.
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

public class TextRoomLiveListReq extends SendPacket {

	private static final short CMD_MAIN = 0x006c; //108;
	private static final short CMD_SUB = (short) 0x27B6; // 10166;

	/**
	 * 包大小,不含头部
	 */
	private static final int PACKET_SIZE = 26;

	private int roomId;

	private int userId;

	private int lecturerId;

	/**
	 * 列表类型，1:消息列表；2:要点列表
	 */
	private short type;

	/**
	 * 消息ID
	 */
	private long messageId;

	/**
	 * 需要返回的条数
	 */
	private int count;

    public TextRoomLiveListReq() {
		super(CMD_MAIN, CMD_SUB);
	}

	@Override
	public int getPacketSize() {
		// With 4-byte ints, a 2-byte type and an 8-byte ID, the total is 4+4+4+2+8+4 = 26.
		return PACKET_SIZE;
	}

	@Override
	public boolean appendPacketPrefix() {
		return true;
	}

	@Override
	public boolean appendPacketId() {
		return true;
	}

	@Override
	public byte[] getBodyBytes() {
		byte[] bytes = new byte[PACKET_SIZE];
		int position = 0;
		byte[] temp =  TypeUtil.toBytes(roomId);
		int tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(userId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(lecturerId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		// The type goes out as a short, so it takes two bytes even though only the values 1 and 2
		// are named.
		temp =  TypeUtil.toBytes(type);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(messageId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);

		temp =  TypeUtil.toBytes(count);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		return bytes;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setLecturerId(int lecturerId) {
		this.lecturerId = lecturerId;
	}

	public void setType(short type) {
		this.type = type;
	}

	/**
	 * setMessageType and setKeypointType store the two codes the type field lists; setType accepts
	 * any short.
	 */
	public void setMessageType() {
		this.type = 1;
	}

	public void setKeypointType() {
		this.type = 2;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
