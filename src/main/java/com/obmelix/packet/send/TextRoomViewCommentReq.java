/*
 * Builds a comment on a viewpoint in a live room, or a reply to another comment when
 * setToCommentId supplies the source comment's ID. getBodyBytes writes a 39-byte fixed part,
 * holding room, user, target user, viewpoint ID, text length, send time, client type and source
 * ID, and then the comment bytes. textLen both sizes the buffer and gates the text copy, so
 * setComment or setTextLen must be called before the body is built.
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

public class TextRoomViewCommentReq extends SendPacket {

	private static final short CMD_MAIN = 0x006c; //108;
	private static final short CMD_SUB = (short) 0x27A4; // 10148;

	/**
	 * 包体固定部分大小,不含头部
	 */
	private static final int PACKET_SIZE = 39;

	private int roomId;
	private int userId;
	private int toUserId;
	private long viewpointId;
	private short textLen;
	private long messageTime;
	private byte clientType = 0x01;
	/**
	 * 源交互ID，如果是对评论的回复，要把原评论id填入
	 */
	private long srcInteractId;

	private byte[] content;

    public TextRoomViewCommentReq() {
		super(CMD_MAIN, CMD_SUB);
	}

	@Override
	public int getPacketSize() {
		// With 4-byte ints and 8-byte longs, the fixed part is 4+4+4+8+2+8+1+8 = 39, so a 15-byte
		// comment gives 54.
		return PACKET_SIZE + textLen;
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
		byte[] bytes = new byte[getPacketSize()];
		
		int position = 0;
		byte[] temp =  TypeUtil.toBytes(roomId);
		int tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(userId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(toUserId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(viewpointId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(textLen);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		// The time is taken from getCurrentTime when the body is built.
		temp =  TypeUtil.toBytes(getCurrentTime());
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		position += tempLength;
		tempLength = 1;
		bytes[position] = clientType;	
		
		// The source ID stays 0 for a plain comment, since only setToCommentId sets it.
		temp =  TypeUtil.toBytes(srcInteractId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		// 未设置评论时正文为空
		if (textLen > 0) {
			temp = content;
			// tempLength is the source ID's length here, so the text begins right after it, at
			// offset 39 with the sizes above.
			position += tempLength;
			tempLength = textLen;
			System.arraycopy(temp, 0, bytes, position, tempLength);
		}
		return bytes;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	public void setViewpointId(long viewpointId) {
		this.viewpointId = viewpointId;
	}

	/**
	 * This sets the length on its own. getPacketSize and the text copy both follow it, so it has
	 * to agree with the bytes held from setComment.
	 */
	public void setTextLen(short textLen) {
		this.textLen = textLen;
	}

	public void setToCommentId(long toCommentId) {
		this.srcInteractId = toCommentId;
	}

	public void setComment(String comment) {
		if (comment == null) {
			// A null comment zeroes the length, and any previous content is then skipped.
			this.textLen = 0;
		} else {
			this.content = stringToByte(comment);
			this.textLen = (short) this.content.length;
		}
	}
}
