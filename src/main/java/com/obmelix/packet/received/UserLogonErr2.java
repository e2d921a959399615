/*
 * Parses a logon error reply into the Integer error id that getData returns, reading two further
 * ints only to consume them.
 */
package com.obmelix.packet.received;

import io.netty.buffer.ByteBuf;

public class UserLogonErr2 extends ReceivedPacket {
    private Integer data;

    public UserLogonErr2(ReceivedPacket head, ByteBuf buf) {
        super(head, buf);
        if (buf == null) {
            return;
        }
        try {
            int errorId = readInt(buf);
            int unknownInt1 = readInt(buf);
            int unknownInt2 = readInt(buf);
            // Only the first int is kept, so a null from getData means no code was parsed, which
            // is different from a code of zero.
            data = errorId;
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
