/*
 * Parses a body holding zero or more viewpoint records, one after another, into a list of
 * TextRoomViewpoint that getData returns. Each record has a fixed header carrying the title and
 * content lengths, followed by those two strings. Records are read until no bytes remain, and then
 * the buffer is released. Both accept hooks return true.
 */
package com.obmelix.packet.received;

import com.obmelix.model.TextRoomViewpoint;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

public class TextRoomViewpointListRes extends ReceivedPacket {
    /**
     * The list starts empty, so a null or empty body yields an empty list rather than null.
     */
    private List<TextRoomViewpoint> data = new ArrayList<>();

    public TextRoomViewpointListRes(ReceivedPacket head, ByteBuf buf) {
        super(head, buf);

        if (buf == null) {
            return;
        }
        try {
            while (buf.readableBytes() > 0) {
                int roomId              = readInt(buf);
                int unknownInt          = readInt(buf);
                int viewpointTypeId     = readInt(buf);
                long viewpointId        = readLong(buf);
                short unknownShort1        = readShort(buf);
                // The title is read before the content, using these two lengths in that order.
                short titleLen          = readShort(buf);
                short textLen           = readShort(buf);
                long time               = readTime(buf);
                long readCount          = readLong(buf);
                long likeCount          = readLong(buf);
                long commentCount       = readLong(buf);
                long flowerCount        = readLong(buf);
                byte clientType         = readByte(buf);
                String title            = readString(buf, titleLen);
                String content          = readString(buf, textLen);
                TextRoomViewpoint item  = new TextRoomViewpoint();
                item.setId(viewpointId);
                item.setRoomId(roomId);
                item.setTypeId(viewpointTypeId);
                item.setTitle(title);
                item.setContent(content);
                item.setReadCount(readCount);
                item.setLikeCount(likeCount);
                item.setCommentCount(commentCount);
                item.setFlowerCount(flowerCount);
                item.setTime(time);
                item.setClientType(clientType);
                data.add(item);
            }
        } catch (Exception e) {
            // A trailing fragment shorter than a full record makes a read throw and ends parsing
            // here, while items added before the failure stay in the list.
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
        return true;
    }

    @Override
    protected boolean acceptPacketId() {
        return true;
    }
}
