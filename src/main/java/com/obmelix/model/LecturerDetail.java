/*
 * Holds a lecturer's profile values in private fields, each with a getter and setter, and has no
 * logic of its own. Counts are long and start at 0, flags start false, and text fields stay null
 * until set.
 */
package com.obmelix.model;

/**
 * 讲师详细资料
 */
public class LecturerDetail {

    /**
     * lecturerId is an int, matching the parameter that UrlPathHelper.getLecturerPicUrl takes to
     * build a picture address.
     */
    private int lecturerId;
    private int roomId;
    private String lecturerNick;
    /**
     * Counts are long, so totals past about 2.1 billion still fit; nothing stops negative values.
     */
    private long historyMoods;
    private long fansCount;
    private long likeCount;
    private long todayMoods;
    private long historyLives;
    /**
     * Both flags read false on a new instance, and living and follow change only through their
     * setters.
     */
    private boolean living;
    private boolean follow;
    private String label;
    /**
     * level is free text here, unlike the byte levels in Account.
     */
    private String level;
    private String goodAt;
    private String introduce;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public boolean isFollow() {
        return follow;
    }

    /**
     * Only the stored flag changes; counts such as fansCount are not adjusted with it.
     */
    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
