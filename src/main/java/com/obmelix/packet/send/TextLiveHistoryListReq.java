/*
 * Builds a request for a page of history messages. It is the only class here that sets both
 * framing flags, so toBytes inserts the shared 12-character prefix and this instance's sequence
 * number before the 25-byte body. getFullPacketId then returns them as "prefix-id".
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

/** 消息列表的请求 */
public class TextLiveHistoryListReq extends SendPacket {
	private static final short CMD_MAIN = 0x6c;
	private static final short CMD_SUB = 0x27be;
	private static final int PACKET_SIZE = 25;
	/** 房间id */
	private int roomId;
	/** 用户id */
	private int userId;
	/** 讲者id */
	private int lecturerId;
	/** 页数 */
	private int count;
	/** 开始位置 */
	private short fromIndex;
	/** 结束位置 */
	private short toIndex;
	/** 日期 */
	private int fromdate;
	/** 是否消息变化 */
	private byte bInc;

	public TextLiveHistoryListReq() {
		super(CMD_MAIN, CMD_SUB);
	}

	/**
	 * Lets a caller reuse this body layout and framing under different command codes.
	 */
	public TextLiveHistoryListReq(short mainCmd, short subCmd) {
		super(mainCmd, subCmd);
	}

	@Override
	public int getPacketSize() {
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
		// Body order is the room, user and lecturer IDs, count, the two short indexes, fromdate
		// and then the single bInc byte; index is not moved after bInc because the body ends
		// there.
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

		// count
		temp = TypeUtil.toBytes(count);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// fromIndex
		temp = TypeUtil.toBytes(fromIndex);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// toIndex
		temp = TypeUtil.toBytes(toIndex);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// fromdate
		temp = TypeUtil.toBytes(fromdate);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// bInc
		body[index] = bInc;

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

	public void setCount(int count) {
		this.count = count;
	}

	public void setFromIndex(short fromIndex) {
		this.fromIndex = fromIndex;
	}

	public void setToIndex(short toIndex) {
		this.toIndex = toIndex;
	}

	public void setFromdate(int fromdate) {
		this.fromdate = fromdate;
	}

	/**
	 * bInc is copied as a raw byte into the last body position.
	 */
	public void setbInc(byte bInc) {
		this.bInc = bInc;
	}
}
