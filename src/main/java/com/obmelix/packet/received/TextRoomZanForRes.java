/*
 * Parses the reply to a like request into a TextRoomLike that getData returns: room and user ids,
 * a result code, the message id and two like counters. The buffer is released after parsing, and
 * data stays null on a read error or a null body.
 */
package com.obmelix.packet.received;

import com.obmelix.model.TextRoomLike;

import io.netty.buffer.ByteBuf;

public class TextRoomZanForRes extends ReceivedPacket {
    private TextRoomLike data;

    public TextRoomZanForRes(ReceivedPacket head, ByteBuf buf) {
        super(head, buf);
        if (buf == null) {
            return;
        }
        try {
            int roomId  = readInt(buf);
            int userId  = readInt(buf);
            short result = readShort(buf);
            long messageId  = readLong(buf);
            long recordZans  = readLong(buf);
            long totalZans  = readLong(buf);

            // Only a result of exactly 1 marks success; any other code, such as 0, is a failure.
            boolean success = result == 1;
            data = new TextRoomLike();
            data.setRoomId(roomId);
            data.setUserId(userId);
            data.setSuccess(success);
            data.setMessageId(messageId);
            data.setLikeCount(recordZans);
            data.setTotalLikeCount(totalZans);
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
}
