/*
 * Parses one viewpoint comment into a ViewpointComment that getData returns. The content length is
 * read early, ahead of the time and the reply target, and the content string itself is read last
 * using that length. The buffer is released whether parsing succeeds or fails, and on failure data
 * stays null.
 */
package com.obmelix.packet.received;

import com.obmelix.model.ViewpointComment;

import io.netty.buffer.ByteBuf;

public class TextRoomViewInfoRes extends ReceivedPacket {
    private ViewpointComment data;

    public TextRoomViewInfoRes(ReceivedPacket head, ByteBuf buf) {
        super(head, buf);

        if (buf == null) {
            return;
        }
        try {
            int unknownInt1            = readInt(buf);
            int unknownInt2            = readInt(buf);
            long viewpointId           = readLong(buf);
            long commentId             = readLong(buf);
            int fromUserId             = readInt(buf);
            String fromNick            = readString(buf, 32);
            // This length is not used until the end, after toNick and clientType have been read,
            // where it sizes the content.
            short textLen              = readShort(buf);
            long time                  = readTime(buf);
            long toCommentId           = readLong(buf);
            String toNick              = readString(buf, 32);
            byte clientType            = readByte(buf);
            String content             = readString(buf, textLen);
            // commentId becomes the id, and the two leading ints are read only to move past them.
            data                       = new ViewpointComment();
            data.setId(commentId);
            data.setViewpointId(viewpointId);
            data.setFrom(fromUserId);
            data.setFromNick(fromNick);
            data.setTime(time);
            data.setToCommentId(toCommentId);
            data.setToNick(toNick);
            data.setContent(content);
            data.setClientType(clientType);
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
