/*
 * Decodes an account record into an Account that getAccount exposes and setAccount can replace.
 * Each field is set straight from its read in wire order: three longs, seven ints, ten bytes, and
 * then a nick of fixed length 32. The Account is created before any read, so a failed read leaves
 * it partly filled rather than null, and the buffer is released either way.
 */
package com.obmelix.packet.received;

import com.obmelix.model.Account;

import io.netty.buffer.ByteBuf;

public class UserReceivedPacket extends ReceivedPacket {
    private Account account;

    public UserReceivedPacket(ReceivedPacket head, ByteBuf buf) {
        super(head, buf);
        if (buf == null) {
            return;
        }
        try {
            account = new Account();
            account.setGoldCoin(readLong(buf));
            account.setPoint(readLong(buf));
            account.setBean(readLong(buf));
            account.setMask(readInt(buf));
            account.setUserId(readInt(buf));
            account.setLangId(readInt(buf));
            account.setLangIdExptime(readInt(buf));
            account.setServerTime(readInt(buf));
            account.setVersion(readInt(buf));
            account.setHeadId(readInt(buf));
            account.setVipLevel(readByte(buf));
            account.setYiyuanLevel(readByte(buf));
            account.setShoufuLevel(readByte(buf));
            // This layout has no zhong level byte, so it reads one byte fewer than
            // UserLogonSuccess2 and its nick starts one byte earlier.
            account.setCaifuLevel(readByte(buf));
            account.setLastMonthCostLevel(readByte(buf));
            account.setThisMonthCostLevel(readByte(buf));
            account.setThisMonthCostGrade(readByte(buf));
            account.setGender(readByte(buf));
            account.setLangIdExp(readByte(buf));
            account.setXiaoshou(readByte(buf));
            account.setNick(readString(buf, 32));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            buf.release();
        }
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Replaces the parsed Account outright, and getAccount then returns the given object.
     */
    public void setAccount(Account user) {
        this.account = user;
    }
}
