/*
 * Builds a fixed 37-byte request for a viewpoint's details and its comments in a live room. The
 * setters store the IDs, the start position and count of the comments, and one of three type codes
 * chosen through setViewpointType, setCommentType or setViewpointAndCommentType. getBodyBytes
 * writes the fields in declaration order, with the type as the last byte. Both the prefix flag and
 * the packet-ID flag are off.
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

/**
 * 直播间视点详情
 */
public class TextRoomLiveViewDetailReq extends SendPacket {

	private static final short CMD_MAIN = 0x006c; //108;
	private static final short CMD_SUB = (short) 0x2799; // 10137;

	/**
	 * 包大小,不含头部
	 */
	private static final int PACKET_SIZE = 37;

	private int roomId;

	private int userId;

	private long viewpointId;

	private long commentId;

	// 起始评论位置
	private long startCommentPos;

	private int count;

	// 1:视点，2：评论，3：视点和评论
	private byte type;

    public TextRoomLiveViewDetailReq() {
		super(CMD_MAIN, CMD_SUB);
	}

	@Override
	public int getPacketSize() {
		// Two ints, three longs, the count and the type byte give 4+4+8+8+8+4+1 = 37, with 4-byte
		// ints and 8-byte longs.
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
		
		temp =  TypeUtil.toBytes(viewpointId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(commentId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(startCommentPos);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(count);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		// With those sizes, position is 36 here, the last index of the buffer, so no length
		// bookkeeping follows this write.
		position += tempLength;
		bytes[position] = type;
		
		return bytes;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setViewpointId(long viewpointId) {
		this.viewpointId = viewpointId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setStartCommentPos(long startCommentPos) {
		this.startCommentPos = startCommentPos;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * If none of the three type setters is called, the byte stays 0.
	 */
	public void setViewpointType() {
		this.type = 1;
	}

	public void setCommentType() {
		this.type = 2;
	}

	public void setViewpointAndCommentType() {
		this.type = 3;
	}
}
