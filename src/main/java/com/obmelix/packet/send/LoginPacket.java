/*
 * Builds a login request body of three integers, four fixed-width string blocks and two status
 * bytes, 174 bytes as PACKET_SIZE declares. Setters store values and getBodyBytes writes them in
 * field order with no CRC, prefix or packet ID. Each string block is zero-padded to its width.
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

import java.util.Arrays;

public class LoginPacket extends SendPacket
{

	private static final short CMD_MAIN = 0x67;
	private static final short CMD_SUB = 0xc1;

	private static final int PACKET_SIZE = 174;

	private int userid;
	private int nversion;
	private int nmask;
	private byte[] cuserpwd = new byte[64];
	private byte[] cSerial = new byte[32];
	private byte[] cMacAddr = new byte[32];
	private byte[] cIpAddr = new byte[32];
	private byte nimstate;
	private byte nmobile;

	public LoginPacket()
	{
		super(CMD_MAIN, CMD_SUB);
	}

	@Override
	public int getPacketSize()
	{
		return PACKET_SIZE;
	}

	@Override
	public boolean appendPacketPrefix()
	{
		return false;
	}
	
	@Override
	public boolean appendPacketId()
	{
		return false;
	}

	@Override
	public byte[] getBodyBytes()
	{
		// The four byte arrays take 64 + 32 + 32 + 32 = 160 bytes, followed by nimstate and
		// nmobile at one byte each.
		byte[] body = new byte[PACKET_SIZE];
		
		int index = 0;
		byte[] temp;
		
		// userid
		temp = TypeUtil.toBytes(userid);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// nversion
		temp = TypeUtil.toBytes(nversion);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;
		
		// nmask
		temp = TypeUtil.toBytes(nmask);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;
		
		// cuserpwd
		temp = cuserpwd;
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;
		
		// cSerial
		temp = cSerial;
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;
		
		// cMacAddr
		temp = cMacAddr;
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;
		
		// cIpAddr
		temp = cIpAddr;
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;
		
		// nimstate
		body[index] = nimstate;
		index += 1;
		
		// nmobile
		body[index] = nmobile;

		return body;
	}

	public void setUserId(int userid)
	{
		this.userid = userid;
	}

	public void setClientVersion(int clientVersion)
	{
		this.nversion = clientVersion;
	}

	public void setMask(int mask)
	{
		this.nmask = mask;
	}

	/**
	 * Zero-fills the 64-byte buffer before copying, so a shorter password is padded with zeros and
	 * null leaves the buffer empty; encoded text longer than the buffer makes arraycopy throw
	 * IndexOutOfBoundsException.
	 */
	public void setPassword(String password)
	{
		Arrays.fill(cuserpwd, (byte) 0x0);
		if (password != null) {
			byte[] cstr = TypeUtil.toBytes(password);
			System.arraycopy(cstr, 0, cuserpwd, 0, cstr.length);
		}
	}

	/**
	 * Uses the same clear-then-copy steps as setPassword but into a 32-byte buffer, so a serial
	 * over 32 encoded bytes throws.
	 */
	public void setSerial(String serial)
	{
		Arrays.fill(cSerial, (byte) 0x0);
		if (serial != null) {
			byte[] cstr = TypeUtil.toBytes(serial);
			System.arraycopy(cstr, 0, cSerial, 0, cstr.length);
		}
	}

	/**
	 * Like setSerial, this and setcIpAddr limit the encoded string to 32 bytes.
	 */
	public void setcMacAddr(String macAddr)
	{
		Arrays.fill(cMacAddr, (byte) 0x0);
		if (macAddr != null) {
			byte[] cstr = TypeUtil.toBytes(macAddr);
			System.arraycopy(cstr, 0, cMacAddr, 0, cstr.length);
		}
	}

	public void setcIpAddr(String ipAddr)
	{
		Arrays.fill(cIpAddr, (byte) 0x0);
		if (ipAddr != null) {
			byte[] cstr = TypeUtil.toBytes(ipAddr);
			System.arraycopy(cstr, 0, cIpAddr, 0, cstr.length);
		}
	}

	public void setNimstate(byte nimstate)
	{
		this.nimstate = nimstate;
	}

	public void setNmobile(byte nmobile)
	{
		this.nmobile = nmobile;
	}
}
