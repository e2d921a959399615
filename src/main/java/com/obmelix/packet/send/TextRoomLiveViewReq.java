/*
 * Builds a fixed 16-byte request naming a room, a user and a message ID, which getBodyBytes writes
 * in that order. With 4-byte ints and an 8-byte ID, that is 4+4+8. Fields left unset go out as 0.
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

public class TextRoomLiveViewReq extends SendPacket {

	private static final short CMD_MAIN = 0x006c; //108;
	private static final short CMD_SUB = (short) 0x2791; // 10129;

	/**
	 * 包大小,不含头部
	 */
	private static final int PACKET_SIZE = 16;

	private int roomId;

	private int userId;

	private long messageId;

    public TextRoomLiveViewReq() {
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
		byte[] bytes = new byte[PACKET_SIZE];
		int position = 0;
		byte[] temp =  TypeUtil.toBytes(roomId);
		int tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(userId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		// The message ID is the last field, so with the sizes above it fills bytes 8 through 15.
		temp =  TypeUtil.toBytes(messageId);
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

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

}
