/*
 * A chat room's details (IDs, names, counters, live flag, lecturer texts) plus a list of host
 * addresses, made Parcelable so it can be passed between Android components. Fields are written
 * and read back in one fixed order, so writeToParcel and the Parcel constructor must always change
 * together. Equality and hash depend only on roomId, so rooms can be matched in sets and lists by
 * ID alone.
 */
package com.obmelix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obmelix.packet.connection.HostAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间
 */
public class TextRoom implements Parcelable {

    /**
     * Android finds this field by name to rebuild rooms; createFromParcel delegates to the private
     * Parcel constructor, and newArray lets typed arrays of rooms be unparcelled.
     */
    public static final Creator<TextRoom> CREATOR = new Creator<TextRoom>() {
        @Override
        public TextRoom createFromParcel(Parcel source) {
            return new TextRoom(source);
        }

        @Override
        public TextRoom[] newArray(int size) {
            return new TextRoom[size];
        }
    };
    /**
     * 聊天室ID
     */
    private int roomId;
    /**
     * 聊天室名称
     */
    private String roomName;
    /**
     * 主播ID
     */
    private int lecturerId;
    /**
     * 主播昵称
     */
    private String lecturerNick;
    /**
     * 历史动态数
     */
    private long historyMoods;
    /**
     * 历史粉丝数
     */
    private long fansCount;
    /**
     * 历史点赞数
     */
    private long likeCount;
    /**
     * 今天动态数
     */
    private long todayMoods;
    /**
     * 直播历史次数
     */
    private long historyLives;
    /**
     * 直播状态
     */
    private boolean living;
    /**
     * 主播标签
     */
    private String label;
    /**
     * 主播擅长
     */
    private String goodAt;
    /**
     * 主播介绍
     */
    private String introduce;
    /**
     * 房间地址列表
     */
    private List<HostAddress> hostAddressList = new ArrayList<>();

    public TextRoom() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch in order or type
     * shifts every later read and corrupts the room.
     */
    private TextRoom(Parcel in) {
        roomId = in.readInt();
        roomName = in.readString();
        lecturerId = in.readInt();
        lecturerNick = in.readString();
        historyMoods = in.readLong();
        fansCount = in.readLong();
        likeCount = in.readLong();
        todayMoods = in.readLong();
        historyLives = in.readLong();
        // The flag travels as an int: 1 becomes true and any other value false, matching the 1/0
        // written in writeToParcel.
        living = (in.readInt() == 1);
        label = in.readString();
        goodAt = in.readString();
        introduce = in.readString();
        // readList appends into the list the field initializer already created, and uses
        // HostAddress's class loader so its elements can be rebuilt.
        in.readList(hostAddressList, HostAddress.class.getClassLoader());
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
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

    public long getHistoryMoods() {
        return historyMoods;
    }

    public void setHistoryMoods(long historyMoods) {
        this.historyMoods = historyMoods;
    }

    public long getFansCount() {
        return fansCount;
    }

    public void setFansCount(long fansCount) {
        this.fansCount = fansCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getTodayMoods() {
        return todayMoods;
    }

    public void setTodayMoods(long todayMoods) {
        this.todayMoods = todayMoods;
    }

    public long getHistoryLives() {
        return historyLives;
    }

    public void setHistoryLives(long historyLives) {
        this.historyLives = historyLives;
    }

    public boolean isLiving() {
        return living;
    }

    public void setLiving(boolean living) {
        this.living = living;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * Returns the room's own list, not a copy, so a caller's changes alter this room and what is
     * later parcelled.
     */
    public List<HostAddress> getHostAddressList() {
        return hostAddressList;
    }

    /**
     * Adds the pair only if no element of the list is equal to it by HostAddress.equals, so adding
     * the same host and port twice keeps one entry.
     */
    public void addHostAddresses(String host, int port) {
        HostAddress hostAddress = new HostAddress(host, port);
        if (!hostAddressList.contains(hostAddress)) {
            hostAddressList.add(hostAddress);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (!(o instanceof TextRoom)) {
                result = false;
            } else {
                TextRoom room = (TextRoom) o;
                if (roomId != room.roomId) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Returns roomId itself, so equal rooms always share a hash, as equals requires.
        return roomId;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor's read order exactly.
        dest.writeInt(roomId);
        dest.writeString(roomName);
        dest.writeInt(lecturerId);
        dest.writeString(lecturerNick);
        dest.writeLong(historyMoods);
        dest.writeLong(fansCount);
        dest.writeLong(likeCount);
        dest.writeLong(todayMoods);
        dest.writeLong(historyLives);
        // The boolean goes out as an int, 1 for living and 0 otherwise.
        dest.writeInt((living) ? 1 : 0);
        dest.writeString(label);
        dest.writeString(goodAt);
        dest.writeString(introduce);
        dest.writeList(hostAddressList);
    }

}
