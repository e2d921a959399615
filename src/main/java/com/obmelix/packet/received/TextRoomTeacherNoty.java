/*
 * Decodes a lecturer detail notification into a LecturerDetail that getData returns. The
 * constructor reads the fixed fields first, including four short lengths, and then uses those
 * lengths to read the four variable-length strings at the tail, so the read order must match the
 * payload layout exactly. Once the body is non-null, the buffer is released whether parsing
 * succeeds or fails.
 */
package com.obmelix.packet.received;

import com.obmelix.model.LecturerDetail;

import io.netty.buffer.ByteBuf;

public class TextRoomTeacherNoty extends ReceivedPacket {
    private LecturerDetail data;

    public TextRoomTeacherNoty(ReceivedPacket head, ByteBuf buf) {
        super(head, buf);

        // A null body skips both parsing and release, so getData returns null.
        if (buf == null) {
            return;
        }
        try {
            int roomId          = readInt(buf);
            int unknownInt2     = readInt(buf);
            int lecturerId      = readInt(buf);
            String lecturerNick = readString(buf, 32);
            int unknownInt3     = readInt(buf);
            // These four lengths are used later, in the same order, to read the trailing strings
            // level, label, goodAt and introduce.
            short levelLen      = readShort(buf);
            short labelLen      = readShort(buf);
            short goodAtLen     = readShort(buf);
            short introduceLen  = readShort(buf);
            long historyMoods   = readLong(buf);
            long fansCount      = readLong(buf);
            long likeCount      = readLong(buf);
            long todayMoods     = readLong(buf);
            long historyLives   = readLong(buf);
            short liveFlag      = readShort(buf);
            short followFlag    = readShort(buf);
            String level        = readString(buf, levelLen);
            String label        = readString(buf, labelLen);
            String goodAt       = readString(buf, goodAtLen);
            String introduce    = readString(buf, introduceLen);
            data = new LecturerDetail();
            data.setRoomId(roomId);
            data.setLecturerId(lecturerId);
            data.setLecturerNick(lecturerNick);
            data.setHistoryMoods(historyMoods);
            data.setFansCount(fansCount);
            data.setLikeCount(likeCount);
            data.setTodayMoods(todayMoods);
            data.setHistoryLives(historyLives);
            // Only a value of exactly 1 counts as true; 0, 2 or any other value gives false, and
            // followFlag follows the same rule.
            data.setLiving(liveFlag == 1);
            data.setFollow(followFlag == 1);
            data.setLevel(level);
            data.setLabel(label);
            data.setGoodAt(goodAt);
            data.setIntroduce(introduce);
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
