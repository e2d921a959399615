/*
 * Builds the fixed-size body of a login request that carries a user id, a third-party openid, a
 * token and a platform type. Setters fill the fields, and getBodyBytes lays them out back to back,
 * in declaration order, into one 258-byte array, stamping the current time as it goes. The base
 * class is told to add a packet id but no prefix.
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

import java.util.Arrays;

/**
 * 登录包：带有平台类型和第三方openid
 */
public class UserLogonReq5 extends SendPacket {
    private static final short CMD_MAIN = 103;//主命令字
    private static final short CMD_SUB = 1005;//子命令字
    /**
     * Four ints (userId, platformType, nversion, nmask) at 4 bytes each, 48 for openId, 64 each
     * for token and serial, 32 each for MAC and IP, and 1 each for nimstate and nmobile: 16 + 48 +
     * 128 + 64 + 2 = 258.
     */
    private static final int PACKET_SIZE = (1 + 3) * 4 + 48 + 64 * 2 + 32 * 2 + 2;//消息体大小

    private int userId;
    private byte[] openId = new byte[48];
    private byte[] token = new byte[64];
    private int platformType;
    private int nversion;
    private int nmask;
    private byte[] cSerial = new byte[64];
    private byte[] cMacAddr = new byte[32];
    private byte[] cIpAddr = new byte[32];
    private byte nimstate;
    private byte nmobile = 1;

    public UserLogonReq5(int versionCode) {
        super(CMD_MAIN, CMD_SUB);
        // For example, versionCode 5 is sent as 3030827.
        this.nversion = 3030822 + versionCode;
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
        // The copies below must keep this order, and each int must encode to 4 bytes, or the
        // offsets stop matching PACKET_SIZE.
        byte[] data = new byte[PACKET_SIZE];
        int offset = 0;

        byte[] temp = TypeUtil.toBytes(userId);
        System.arraycopy(temp, 0, data, offset, temp.length);
        offset += temp.length;

        temp = openId;
        System.arraycopy(temp, 0, data, offset, temp.length);
        offset += temp.length;

        temp = token;
        System.arraycopy(temp, 0, data, offset, temp.length);
        offset += temp.length;

        // 增加 platformType
        temp = TypeUtil.toBytes(platformType);
        System.arraycopy(temp, 0, data, offset, temp.length);
        offset += temp.length;

        //增加版本号
        temp = TypeUtil.toBytes(nversion);
        System.arraycopy(temp, 0, data, offset, temp.length);
        offset += temp.length;

        //时间
        temp = TypeUtil.toBytes(nmask = (int) (System.currentTimeMillis() / 1000));
        System.arraycopy(temp, 0, data, offset, temp.length);
        offset += temp.length;

        temp = cSerial;
        System.arraycopy(temp, 0, data, offset, temp.length);
        offset += temp.length;

        temp = cMacAddr;
        System.arraycopy(temp, 0, data, offset, temp.length);
        offset += temp.length;

        temp = cIpAddr;
        System.arraycopy(temp, 0, data, offset, temp.length);
        offset += temp.length;

        data[offset] = nimstate;
        offset += 1;

        data[offset] = nmobile;

        return data;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Zero-fills first so that a shorter new value leaves no tail of the old one, and null leaves
     * all 48 bytes zero; the encoded text must fit in 48 bytes, or arraycopy throws.
     */
    public void setOpenId(String openId) {
        Arrays.fill(this.openId, (byte) 0);
        if (openId != null) {
            byte[] data = TypeUtil.toBytes(openId);
            System.arraycopy(data, 0, this.openId, 0, data.length);
        }
    }

    public void setToken(String token) {
        // Same pattern as setOpenId, with a 64-byte limit.
        Arrays.fill(this.token, (byte) 0);
        if (token != null) {
            byte[] data = TypeUtil.toBytes(token);
            System.arraycopy(data, 0, this.token, 0, data.length);
        }
    }

    /**
     * The byte widens with its sign, so (byte) -1 is sent as 0xFF in all four bytes.
     */
    public void setPlatformType(byte platformType) {
        this.platformType = platformType;
    }


    public void setSerial(String cSerial) {
        // Same pattern as setOpenId, with a 64-byte limit.
        Arrays.fill(this.cSerial, (byte) 0);
        if (cSerial != null) {
            byte[] data = TypeUtil.toBytes(cSerial);
            System.arraycopy(data, 0, this.cSerial, 0, data.length);
        }
    }
}
