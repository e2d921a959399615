/*
 * Viewpoint post in a text room with title, content, author, time and read, like, comment and
 * flower counts. It implements Serializable, so a whole object can be written out or passed as a
 * Serializable extra in an Intent or Bundle. Type id, flower count and client type are write-only
 * here, while the other fields have getters.
 */
package com.obmelix.model;

/**
 * 观点
 */
public class TextRoomViewpoint implements java.io.Serializable {
    private long id;
    private int roomId;
    private int typeId;
    private String title;
    private String content;
    /**
     * Counts are longs, so they hold values past the int range.
     */
    private long readCount;
    private long likeCount;
    private long commentCount;
    private long flowerCount;
    private long time;
    private byte clientType;
    /**
     * lecturerId and lecturerNick together identify and name the author.
     */
    private int lecturerId;
    private String lecturerNick;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getReadCount() {
        return readCount;
    }

    public void setReadCount(long readCount) {
        this.readCount = readCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Adjusts by a delta as in TextRoomMessageCommon: 5 likes plus 1 gives 6, and a negative count
     * lowers it.
     */
    public void addLikeCount(long count) {
        this.likeCount += count;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setFlowerCount(long flowerCount) {
        this.flowerCount = flowerCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setClientType(byte clientType) {
        this.clientType = clientType;
    }

    public int getLecturerId() {
        return lecturerId;
    }

    public void setLecturerId(int lecturerId) {
        this.lecturerId = lecturerId;
    }

    public String getLecturerNick() {
        return lecturerNick;
    }

    public void setLecturerNick(String lecturerNick) {
        this.lecturerNick = lecturerNick;
    }
}
