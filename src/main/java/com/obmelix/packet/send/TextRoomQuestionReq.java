/*
 * Builds a question addressed to a lecturer in a live room. The body is a 25-byte fixed part
 * holding the room, lecturer, user, the two lengths, the client type and the send time, followed
 * by the optional stock text and then the question text. setStock and setQuestion convert strings
 * into bytes and record their lengths, which getPacketSize and getBodyBytes both depend on, so
 * these setters must run first. The time is read from the system clock each time the body is
 * built.
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

/**
 * 向讲师提问
 *
 */
public class TextRoomQuestionReq extends SendPacket {

	private static final short CMD_MAIN = 0x006c; //108;
	private static final short CMD_SUB = (short) 0x2789; // 10121;

	/**
	 * 包体固定部分大小,不含头部
	 */
	private static final int PACKET_SIZE = 25;

	private int roomId;

	private int lecturerId;

	private int userId;

	private short stockLen;
	private short textLen;

	private byte[] stock;
    private byte[] question;
	
	private byte clientType = 0x01;

    public TextRoomQuestionReq() {
		super(CMD_MAIN, CMD_SUB);
	}

	@Override
	public int getPacketSize() {
		// For example, a 6-byte stock and a 20-byte question give 25+6+20 = 51 bytes.
		return PACKET_SIZE + stockLen + textLen;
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
		
		temp =  TypeUtil.toBytes(lecturerId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(userId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(stockLen);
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
		
		// This is milliseconds since the epoch, read afresh on every call.
		temp =  TypeUtil.toBytes(getMessageTime());
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		if (stockLen > 0) {
			temp = stock;
			// tempLength still holds the time field's length here, so the stock starts right after
			// the time.
			position += tempLength;
			tempLength = stockLen;
			System.arraycopy(temp, 0, bytes, position, tempLength);
		}

		if (textLen > 0) {
			temp = question;
			// If no stock was copied, tempLength is still the time field's length, so the question
			// follows the time directly; otherwise it follows the stock.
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

	private long getMessageTime() {
		return System.currentTimeMillis();
	}
	
	public void setStock(String stock) {
		if(stock == null) {
			this.stock = null;
			stockLen = 0;
		}else {
			this.stock = TypeUtil.toBytes(stock);
			// stockLen records the encoded byte length, not the character count.
			stockLen = (short) this.stock.length;
		}
		
	}
	
	public void setQuestion(String question) {
		// A null question only resets textLen; earlier bytes remain but are skipped by the guarded
		// copy.
		if(question == null) {
			textLen = 0;
		}else {
			this.question = stringToByte(question);
			textLen = (short) this.question.length;
		}
		
	}
}
