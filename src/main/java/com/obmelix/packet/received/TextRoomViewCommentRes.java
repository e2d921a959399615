/*
 * Reuses TextRoomLiveActionRes parsing unchanged for this packet, adding no fields or overrides.
 */
package com.obmelix.packet.received;

import io.netty.buffer.ByteBuf;

public class TextRoomViewCommentRes extends TextRoomLiveActionRes {

    public TextRoomViewCommentRes(ReceivedPacket head, ByteBuf buf) {
        super(head, buf);
    }
}
