/*
 * Builds a join-room request whose body holds IDs, a timestamp, a CRC and fixed-width password and
 * device fields. Callers set fields through the setters and then call generateCrc32, which
 * serializes a reduced form of the body and stores its checksum. A later toBytes writes the full
 * body with that checksum. The timestamp is taken once and cached, so the checksummed body and the
 * sent body carry the same seconds value.
 */
package com.obmelix.packet.send;

import com.obmelix.protocol.Crc32;
import com.obmelix.util.TypeUtil;

import java.util.Arrays;

/** 加入房间请求 */
public class JoinRoomReq extends SendPacket {
	private static final short CMD_MAIN = 0x6c;
	private static final short CMD_SUB = (short) 0x2774;
	private static final int PACKET_SIZE = 283;
	/** 用户id */
	private int userid;
	/** 房间id */
	private int vcbid;
	/** 用户密码 */
	private byte[] cuserpwd = new byte[64];
	/** 房间密码 */
	private byte[] croompwd = new byte[64];
	/** 设备序列号 */
	private byte[] cSerial = new byte[64];
	/** Mac地址 */
	private byte[] cMacAddr = new byte[32];
	/** ip地址 */
	private byte[] cIpAddr = new byte[32];
	/** 设备类型 */
	private int devtype = 1;
	/** 核心消息版本 */
	private int coremessagever = 12345678;
	/** 登录来源 */
	private byte bloginSource;
	private int time;
	private int crc32;
	private byte reserve1;
	private byte reserve2;

	public JoinRoomReq() {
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
		return getBodyBytes(false);
	}

	/**
	 * When calcCrc32 is true, the CRC slot holds 0x0f instead of the stored checksum and the
	 * serial, MAC and IP blocks are skipped. That moves bloginSource up behind croompwd and leaves
	 * the rest of the 283-byte buffer zero; false gives the wire layout.
	 */
	private byte[] getBodyBytes(boolean calcCrc32) {
		byte[] body = new byte[PACKET_SIZE];

		int index = 0;
		byte[] temp;

		// userid
		temp = TypeUtil.toBytes(userid);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// vcbid
		temp = TypeUtil.toBytes(vcbid);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// devtype
		temp = TypeUtil.toBytes(devtype);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// time
		temp = TypeUtil.toBytes(this.getTime());
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// crc32
		if (calcCrc32)
			temp = TypeUtil.toBytes(0x0f);
		else
			temp = TypeUtil.toBytes(crc32);

		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// coremessagever
		temp = TypeUtil.toBytes(coremessagever);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// cuserpwd
		temp = cuserpwd;
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// croompwd
		temp = croompwd;
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;

		// cSerial
		if (!calcCrc32) {
			temp = cSerial;
			System.arraycopy(temp, 0, body, index, temp.length);
			index += temp.length;
		}

		if (!calcCrc32) {
			// cMacAddr
			temp = cMacAddr;
			System.arraycopy(temp, 0, body, index, temp.length);
			index += temp.length;
		}

		if (!calcCrc32) {
			// cIpAddr
			temp = cIpAddr;
			System.arraycopy(temp, 0, body, index, temp.length);
			index += temp.length;
		}

		// bloginSource
		body[index] = bloginSource;
		index += 1;

		return body;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public void setRoomId(int roomid) {
		this.vcbid = roomid;
	}

	/**
	 * Zero means no timestamp has been taken yet: the first call stores the current Unix time in
	 * seconds and later calls reuse it.
	 */
	private int getTime() {
		if (this.time == 0) {
			this.time = (int) (System.currentTimeMillis() / 1000);
		}
		return this.time;
	}

	/**
	 * Clears all 64 bytes first so a shorter new password leaves no old bytes behind; null leaves
	 * the field all zero, and encoded input longer than 64 bytes makes arraycopy throw.
	 */
	public void setUserPassword(String userPassword) {
		Arrays.fill(cuserpwd, (byte) 0x0);
		if (userPassword != null) {
			byte[] cstr = TypeUtil.toBytes(userPassword);
			System.arraycopy(cstr, 0, cuserpwd, 0, cstr.length);
		}
	}

	public void setRoomPassword(String roomPassword) {
		Arrays.fill(croompwd, (byte) 0x0);
		if (roomPassword != null) {
			byte[] cstr = TypeUtil.toBytes(roomPassword);
			System.arraycopy(cstr, 0, croompwd, 0, cstr.length);
		}
	}

	/**
	 * Must run after the other fields are set and before toBytes; otherwise the body carries a
	 * crc32 of 0 or a checksum of older values.
	 */
	public void generateCrc32() {
		crc32 = Crc32.crc32(this.getBodyBytes(true), PACKET_SIZE, 0xa7e0df30);
	}

	public void setLoginType(byte loginType) {
		this.bloginSource = loginType;
	}
}
