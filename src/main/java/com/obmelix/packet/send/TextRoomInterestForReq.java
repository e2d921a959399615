/*
 * Builds a follow or unfollow request: room, user and lecturer IDs followed by a short operation
 * code, in a 14-byte body without prefix or packet ID.
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

/** 关注/取消关注 */
public class TextRoomInterestForReq extends SendPacket {
	private static final short CMD_MAIN = 0x6c;
	private static final short CMD_SUB = (short) 0x2787;
	private static final int PACKET_SIZE = 14;
	/** 房间id */
	private int roomId;
	/** 用户id */
	private int userId;
	/** 讲者id */
	private int lecturerId;
	/** 关注 1，取消关注 2 */
	private short optype;

	public TextRoomInterestForReq() {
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
		// optype is written last; if neither setFollow nor setUnFollow was called, it goes out as
		// 0.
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

		// optype
		temp = TypeUtil.toBytes(optype);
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

	/**
	 * setFollow and setUnFollow each overwrite optype, so the later call wins.
	 */
	public void setFollow() {
		this.optype = 1;
	}

	public void setUnFollow() {
		this.optype = 2;
	}
}
