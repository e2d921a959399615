/*
 * Base class for outgoing packets. Subclasses supply the body size, the body bytes and two flags,
 * and toBytes puts that body behind a header of total length, version, check code and the main and
 * sub command codes. When the flags ask for it, a 12-character prefix shared by the whole process
 * and a per-instance sequence number go between header and body. The prefix is made once when the
 * class loads, and sequence numbers come lazily from a synchronized static counter.
 */
package com.obmelix.packet.send;

import com.obmelix.packet.PacketConstant;
import com.obmelix.util.DateUtil;
import com.obmelix.util.TypeUtil;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public abstract class SendPacket 
{
	private static Random randGen = new Random();
	private static char[] numbersAndLetters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private static int id;
	protected int packetId;
	private static String prefix = generatePacketIdPrefix();
	private short maincmd;
	private short subcmd;
	private byte version;
	private byte checkcode;
	private int length;
	private String packetPrefix;
	
	public static final int PACKET_SIZE = 10;
	private static final byte PACKET_VERSION = 0x0a;

	public SendPacket(short mainCmd, short subCmd)
	{
		this.maincmd = mainCmd;
		this.subcmd = subCmd;
	}
	
	protected String getPrefix() 
	{
		return prefix;
	}
	
	/**
	 * Synchronized so concurrent packets do not receive the same number; the first value handed
	 * out is 1.
	 */
	protected static synchronized int nextID() 
	{
		id++;
		return id;
	}
	
	/**
	 * Returns "prefix-id" when the prefix flag is set, just the number when only the ID flag is
	 * set, and null when neither is.
	 */
	public String getFullPacketId() 
	{
		if (appendPacketPrefix())
			return getPacketPrefix() + "-" + getPacketId();
		else if (appendPacketId())
			return Integer.toString(getPacketId());
		else
			return null;
	}
	
	private String getPacketPrefix() 
	{
		if (packetPrefix == null) {
			this.packetPrefix = prefix;
		}
		return this.packetPrefix;
	}

	protected int getPacketId() 
	{
		// Zero means no number has been assigned yet, so an instance keeps the same ID across
		// repeated toBytes calls.
		if (packetId == 0) {
			packetId = nextID();
		}
		return packetId;
	}
	
	/**
	 * Five random characters plus the last seven hex digits of the current time in milliseconds
	 * make the 12-character prefix that toBytes reserves 12 bytes for.
	 */
	private static String generatePacketIdPrefix()
	{
		char[] randBuffer = new char[5];
		for (int i = 0; i < randBuffer.length; i++) {
			randBuffer[i] = numbersAndLetters[randGen.nextInt(numbersAndLetters.length - 1)];
		}
		String random = new String(randBuffer);
		String time = Long.toHexString(System.currentTimeMillis());
		int timeLength = 7;
		return random + time.substring(time.length() - timeLength);
	}

	public byte[] toBytes()
	{
		// Example: TextLiveHistoryListReq sets both flags, so its length is 10 + 25 + 12 + 4 = 51
		// bytes, while HeartBeatPacket gives 10 + 8 = 18.
		this.length = PACKET_SIZE + getPacketSize();
		
		if (appendPacketPrefix()) {
			this.length += 12; // packet prefix
		}
		
		if (appendPacketId()) {
			this.length += 4;
		}
		
		byte[] result = new byte[this.length];
		
		int index = 0;
		byte[] temp;
		// length
		temp = TypeUtil.toBytes(this.length);
		System.arraycopy(temp, 0, result, index, temp.length);
		index += temp.length;
		
		// version
		result[index] = getVersion();
		index += 1;
		
		// checkcode
		result[index] = checkcode;
		index += 1;
		
		// maincmd
		temp = TypeUtil.toBytes(maincmd);
		System.arraycopy(temp, 0, result, index, temp.length);
		index += temp.length;
		
		// subcmd
		temp = TypeUtil.toBytes(subcmd);
		System.arraycopy(temp, 0, result, index, temp.length);
		index += temp.length;
		
		// packet prefix
		if (appendPacketPrefix()) {
			temp = TypeUtil.toBytes(getPacketPrefix());
			System.arraycopy(temp, 0, result, index, temp.length);
			index += temp.length;
		}
		
		// packetId
		if (appendPacketId()) {
			temp = TypeUtil.toBytes(getPacketId());
			System.arraycopy(temp, 0, result, index, temp.length);
			index += temp.length;
		}
		
		// packet body
		temp = getBodyBytes();
		System.arraycopy(temp, 0, result, index, temp.length);
		
		return result;
	}
	
	public void setVersion(byte version)
	{
		this.version = version;
	}
	
	private byte getVersion()
	{
		// A version of 0 counts as unset and falls back to 0x0a.
		return this.version != 0 ? this.version : PACKET_VERSION;
	}
	
	public void setCheckCode(byte checkCode) 
	{
		this.checkcode = checkCode;
	}
	
	protected long getCurrentTime() 
	{
		return Long.parseLong(DateUtil.getCurrentDate("yyyyMMddHHmmss"));
	}
	
	protected byte[] stringToByte(String value) 
	{
		// Returns null, after printing the stack trace, if the charset named in PacketConstant is
		// not supported.
		byte[] result = null;
		
		try {
			result = value.getBytes(PacketConstant.CHARSET_NAME);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public abstract int getPacketSize();
	public abstract boolean appendPacketPrefix();
	public abstract boolean appendPacketId();
	public abstract byte[] getBodyBytes();
}
