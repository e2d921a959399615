/*
 * Builds the 234-byte login body: a fixed-width user name, a version number, the current time in
 * seconds, zero-padded password, serial, MAC and IP buffers, and then two status bytes. The string
 * setters clear their buffer and copy the encoded text into its start, so a shorter value never
 * leaves behind bytes of an earlier one. The version is fixed in the constructor, the time is
 * taken each time getBodyBytes runs, and only the packet-ID flag is on.
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

import java.util.Arrays;

public class UserLogonReq4 extends SendPacket {
	private static final short CMD_MAIN = 0x0067; //103;
	private static final short CMD_SUB = (short) 0x03ec; //1004;

	/**
	 * 包大小,不含头部
	 */
	private static final int PACKET_SIZE = 234;

	private byte[] username = new byte[32];
	// 版本信息
	private int nversion;
	// 系统时间，单位是秒
	private int nmask;
	private byte nimstate;
	// 密码，不足64字节补0
	private byte[] cuserpwd = new byte[64];
	// 机器串号，不足64字节补0
	private byte[] cSerial = new byte[64];
	// 机器mac地址，不足32字节补0
	private byte[] cMacAddr = new byte[32];
	// 机器ip地址，不足32字节补0
	private byte[] cIpAddr = new byte[32];
	// 是否来自移动客户端
	private byte nmobile = (byte) 0x01;

	public UserLogonReq4(int versionCode) {
		super(CMD_MAIN, CMD_SUB);
		// The caller's version code is added to the constant base; for example, versionCode 5
		// sends 3030827.
		nversion = 3030822 + versionCode;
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
		return true;
	}

	@Override
	public byte[] getBodyBytes() {

		// 32 name bytes, two 4-byte ints, 64+64+32+32 bytes of buffers and two single bytes make
		// 32+8+192+2 = 234.
		byte[] bytes = new byte[PACKET_SIZE];
		int position = 0;
		byte[] temp =  username;
		int tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(nversion);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		//单位秒
		nmask = (int)(System.currentTimeMillis() / 1000);
		temp =  TypeUtil.toBytes(nmask);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp = cuserpwd;
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp = cSerial;
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp = cMacAddr;
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp = cIpAddr;
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		position += tempLength;
		// tempLength held the 32-byte IP buffer's length until now; it becomes 1 so that the
		// following byte lands right after this one.
		tempLength = 1;
		bytes[position] = nimstate;
		
		position += tempLength;
		bytes[position] = nmobile;
		return bytes;
	}

	public void setUsername(String username) {
		Arrays.fill(this.username, (byte) 0);
		if (username != null) {
			byte[] temp = TypeUtil.toBytes(username);
			// The buffer holds 32 bytes. An encoded name longer than that makes System.arraycopy
			// throw IndexOutOfBoundsException, while a shorter one leaves the rest of the buffer
			// zero.
			System.arraycopy(temp, 0, this.username, 0, temp.length);
		}
		
	}

	public void setPassword(String password) {
		Arrays.fill(cuserpwd, (byte) 0);
		if (password != null) {
			byte[] temp = TypeUtil.toBytes(password);
			// The same rule applies here with a 64-byte limit.
			System.arraycopy(temp, 0, cuserpwd, 0, temp.length);
		}
	}

	public void setSerial(String serial) {
		Arrays.fill(cSerial, (byte) 0);
		if (serial != null) {
			byte[] temp = TypeUtil.toBytes(serial);
			// The same rule applies here with a 64-byte limit.
			System.arraycopy(temp, 0, cSerial, 0, temp.length);
		}
	}
}
