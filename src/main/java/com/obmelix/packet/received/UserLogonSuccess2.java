/*
 * Decodes a successful logon reply into an Account that getData returns. The body is read in a
 * fixed order: three long balances, seven ints, eleven single-byte levels and flags, a nick of
 * fixed length 32, and then three trailing bytes. The Account is created only after every read
 * succeeds, so a short or malformed body leaves data null, and the buffer is released either way.
 * The accept hooks answer false for the prefix and true for the id, the same as UserLogonErr2.
 */
package com.obmelix.packet.received;

import com.obmelix.model.Account;

import io.netty.buffer.ByteBuf;

public class UserLogonSuccess2 extends ReceivedPacket {
    private Account data;

    public UserLogonSuccess2(ReceivedPacket head, ByteBuf buf) {
        super(head, buf);
        if (buf == null) {
            return;
        }
        try {
            long goldCoin = readLong(buf);
            long point = readLong(buf);
            long bean = readLong(buf);
            int mask = readInt(buf);
            int userId = readInt(buf);
            int langId = readInt(buf);
            int langIdExptime = readInt(buf);
            int serverTime = readInt(buf);
            int version = readInt(buf);
            int headId = readInt(buf);
            byte vipLevel = readByte(buf);
            byte yiyuanLevel = readByte(buf);
            byte shoufuLevel = readByte(buf);
            byte zhongLevel = readByte(buf);
            byte caifuLevel = readByte(buf);
            byte lastMonthCostLevel = readByte(buf);
            byte thisMonthLostLevel = readByte(buf);
            byte thisMonthCostGrade = readByte(buf);
            byte gender = readByte(buf);
            byte langIdExp = readByte(buf);
            byte xiaoshou = readByte(buf);
            String nick = readString(buf, 32);
            // These three bytes are read and discarded; none of them is copied into the Account.
            byte unknownByte2     = readByte(buf);
            byte unknownByte3     = readByte(buf);
            byte unknownByte4     = readByte(buf);
            data = new Account();
            data.setGoldCoin(goldCoin);
            data.setPoint(point);
            data.setBean(bean);
            data.setMask(mask);
            data.setUserId(userId);
            data.setLangId(langId);
            data.setLangIdExptime(langIdExptime);
            data.setServerTime(serverTime);
            data.setVersion(version);
            data.setHeadId(headId);
            data.setVipLevel(vipLevel);
            data.setYiyuanLevel(yiyuanLevel);
            data.setShoufuLevel(shoufuLevel);
            data.setZhongLevel(zhongLevel);
            data.setCaifuLevel(caifuLevel);
            data.setLastMonthCostLevel(lastMonthCostLevel);
            data.setThisMonthCostGrade(thisMonthCostGrade);
            // The byte read as thisMonthLostLevel is the one stored as the cost level, while
            // thisMonthCostGrade, which is read after it, is stored as the grade.
            data.setThisMonthCostLevel(thisMonthLostLevel);
            data.setGender(gender);
            data.setLangIdExp(langIdExp);
            data.setXiaoshou(xiaoshou);
            data.setNick(nick);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            buf.release();
        }
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    protected boolean acceptPacketPrefix() {
        return false;
    }

    @Override
    protected boolean acceptPacketId() {
        return true;
    }
}
