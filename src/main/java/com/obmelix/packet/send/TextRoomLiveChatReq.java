/*
 * Builds the body of a public chat message sent in a live room. The setters store the room,
 * sender, target user, message type and text, and getBodyBytes lays these out in a fixed order
 * followed by the text bytes. setMessage must run before getPacketSize or getBodyBytes, because
 * the textLen it sets both sizes the buffer and decides whether the text is copied. The send time
 * comes from getCurrentTime at the moment the body is built.
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

/**
 * 直播间聊天室公聊
 */
public class TextRoomLiveChatReq extends SendPacket {

	private static final short CMD_MAIN = 0x006c; //108;
	private static final short CMD_SUB = (short) 0x278D; // 10125;

	/**
	 * 包体固定部分大小,不含头部和消息正文
	 */
	private static final int PACKET_SIZE = 24;

	private int roomId;

	private int userId;

	private int toUserId;

	private byte msgtype;

	private long messageTime;

    private byte clientType = 0x01;
    
    private short textLen;
    private byte[] content;

    public TextRoomLiveChatReq() {
		super(CMD_MAIN, CMD_SUB);
	}

	@Override
	public int getPacketSize() {
		// With 4-byte ints, an 8-byte time and a 2-byte length, the fixed part is 4+4+4+1+8+2+1 =
		// 24, so a 10-byte message gives 34.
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
		// Each following step first advances position by the length of the field just written,
		// which tempLength still holds, and then records the new field's length.
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(toUserId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		position += tempLength;
		// tempLength is set to 1 before this single-byte write so that the next step advances past
		// it.
		tempLength = 1;
		bytes[position] = msgtype;
		
		temp =  TypeUtil.toBytes(getCurrentTime());
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(textLen);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		position += tempLength;
		tempLength = 1;
		bytes[position] = clientType;
		
		// 未设置消息时正文为空
		if (textLen > 0) {
			temp = content;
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

	public void setType(byte type) {
		msgtype = type;
	}

	public void setMessage(String message) {
		if (message == null) {
			// A null message only resets the length; any earlier content bytes remain but are
			// skipped, because the copy is guarded by textLen > 0.
			textLen = 0;
		} else {
			this.content = stringToByte(message);
			// A text longer than 32767 bytes wraps in this cast. For example, 40000 becomes
			// -25536, which makes getPacketSize negative and the buffer allocation throw.
			textLen = (short) this.content.length;
		}
	}
}
