/*
 * Base for incoming packets. A first instance is built from the header buffer: it reads a 10-byte
 * header (4-byte length, version byte, check byte, two 2-byte commands) and releases that buffer.
 * A subclass is then built from that instance plus the body buffer. The copy constructor takes the
 * header fields and may read a packet id, then the subclass parses the body with the
 * bounds-checked readers and releases it. Subclasses override getData() to expose their decoded
 * model.
 */
package com.obmelix.packet.received;

import com.obmelix.packet.PacketConstant;
import com.obmelix.util.DateUtil;
import com.obmelix.util.TypeUtil;

import io.netty.buffer.ByteBuf;

public class ReceivedPacket {
	/**
	 * Header size in bytes: 4 + 1 + 1 + 2 + 2.
	 */
	public final static int PACKET_SIZE = 10;
 	/**
 	 * Total packet length as sent, header included; getBodyLength() subtracts the header.
 	 */
 	private int length;
	private byte version;
	private byte checkCode;
	private short mainCmd;
	private short subCmd;
	private String packetId;
	
	/**
	 * This constructor does not release byteBuf; the subclass constructor that calls it releases
	 * the buffer after parsing. acceptPacketId() dispatches to the subclass override before
	 * subclass fields are set, which works because the overrides return constants. The id is read
	 * first, so its bytes must lead the body.
	 */
	public ReceivedPacket(ReceivedPacket receivedPacket, ByteBuf byteBuf){
		length = receivedPacket.length;
		version = receivedPacket.version;
		checkCode = receivedPacket.checkCode;
		mainCmd = receivedPacket.mainCmd;
		subCmd = receivedPacket.subCmd;
		if(acceptPacketId()){
			try {
				packetId = readPacketId(byteBuf);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Hook: returning true makes readPacketId read a 12-byte text prefix before the numeric id.
	 */
	protected boolean acceptPacketPrefix(){
		return false;
	}
	
	/**
	 * Hook: returning true makes the copy constructor read a packet id from the body before the
	 * subclass parses it.
	 */
	protected boolean acceptPacketId(){
		return false;
	}
	
	public Object getData(){
		return null;
	}
	
	public String getPacketId(){
		return packetId;
	}
	
	/**
	 * With prefix text "room" and int 7 the id is "room-7"; without a prefix it is just "7". A
	 * null buffer gives a null id.
	 */
	public String readPacketId(ByteBuf byteBuf) throws Exception{
		String id;
		
		if(byteBuf == null){
			id = null;
		}else{
			id = "";
			if(acceptPacketPrefix()){
				id = readString(byteBuf, 12) + "-";
			}
			
			id += readInt(byteBuf);
		}
		return id;
	}
	
	/**
	 * Header-only constructor. A header shorter than 10 bytes throws inside; the exception is
	 * printed and the unread fields stay zero. The buffer is released either way.
	 */
	public ReceivedPacket(ByteBuf byteBuf){
		if(byteBuf != null)
		try {
			length = readInt(byteBuf);
			version = readByte(byteBuf);
			checkCode = readByte(byteBuf);
			mainCmd = readShort(byteBuf);
			subCmd = readShort(byteBuf);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			byteBuf.release();
		}
	}
	
	/**
	 * Each fixed-width reader checks readableBytes first and throws a plain Exception naming the
	 * count, so callers catch one type. TypeUtil converts the bytes to the number.
	 */
	public long readLong(ByteBuf byteBuf) throws Exception{
		if(byteBuf.readableBytes() < 8){
			throw new Exception("bytebuf readLong error: length = " + byteBuf.readableBytes());
		}
		return TypeUtil.toLong(readLongBytes(byteBuf));
	}
	
	public int readInt(ByteBuf byteBuf) throws Exception{
		if(byteBuf.readableBytes() < 4){
			throw new Exception("bytebuf readInt error: length = " + byteBuf.readableBytes());
		}
		return TypeUtil.toInt(readIntBytes(byteBuf));
	}
	
	public short readShort(ByteBuf byteBuf) throws Exception{
		if(byteBuf.readableBytes() < 2){
			throw new Exception("bytebuf readShort error: length = " + byteBuf.readableBytes());
		}
		return TypeUtil.toShort(readShortBytes(byteBuf));
	}
	
	/**
	 * Reads exactly length bytes; a length of zero or less returns null and consumes nothing.
	 * "abc" padded with zeros in a 32-byte field yields "abc", and a field whose first byte is
	 * zero yields null.
	 */
	public String readString(ByteBuf byteBuf, int length) throws Exception{
		String ret = null;
		if(byteBuf.readableBytes() < length){
			throw new Exception("bytebuf readString error: length = " + byteBuf.readableBytes() + ",read length = " + length);
		}
		if(length > 0){
			byte[] value = readStringBytes(byteBuf, length);
			if(value != null) ret = TypeUtil.toString(value, PacketConstant.CHARSET_NAME);
		}
		return ret;
	}
	
	/**
	 * The long holds a timestamp as decimal digits in yyyyMMddHHmmss form. It is parsed through
	 * DateUtil and returned as the result's getTime(); zero is returned unchanged.
	 */
	public long readTime(ByteBuf byteBuf) throws Exception{
		long time = readLong(byteBuf);
		if(time != 0) time = DateUtil.getDateByFormat(Long.toString(time), "yyyyMMddHHmmss").getTime();
		return time;
	}
	
	public byte readByte(ByteBuf byteBuf) throws Exception{
		if(byteBuf.readableBytes() < 1){
			throw new Exception("bytebuf readByte error: length = " + byteBuf.readableBytes());
		}
		return byteBuf.readByte();
	}
	
	private byte[] readBytes(ByteBuf byteBuf, int length){
		byte[] bytes = new byte[length];
		byteBuf.readBytes(bytes);
		return bytes;
	}
	
	/**
	 * Cuts at the first zero byte. With no zero the whole array is kept; with a zero at index 0
	 * the result is null.
	 */
	private byte[] readStringBytes(ByteBuf byteBuf, int length){
		byte[] ret = readBytes(byteBuf, length);
		int realLength = length;
		for(int i = 0; i<ret.length; i++){
			if(ret[i] == 0){
				realLength = i;
				break;
			}
		}
		if(realLength != length){
			if(realLength > 0 && realLength < length){
				byte[] realValue = new byte[realLength];
				System.arraycopy(ret, 0, realValue, 0, realLength);
				ret = realValue;
			}else{
				ret = null;
			}
		}
		return ret;
	}
	
	private byte[] readLongBytes(ByteBuf byteBuf){
		return readBytes(byteBuf,8);
	}
	
	private byte[] readIntBytes(ByteBuf byteBuf){
		return readBytes(byteBuf,4);
	}
	
	private byte[] readShortBytes(ByteBuf byteBuf){
		return readBytes(byteBuf,2);
	}
	
	/**
	 * For example, a length of 42 gives a 32-byte body.
	 */
	public int getBodyLength(){
		return length - PACKET_SIZE;
	}
	public int getLength() {
		return length;
	}

	public byte getVersion() {
		return version;
	}

	public byte getCheckcode() {
		return checkCode;
	}

	public short getMainCmd() {
		return mainCmd;
	}

	public short getSubCmd() {
		return subCmd;
	}

}
