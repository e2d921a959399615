/*
 * Carries the values of a room join result as private fields, each with a plain getter and setter,
 * with no validation or derived values. Numbers start at 0 and strings at null until a setter
 * runs.
 */
package com.obmelix.model;

public class JoinRoomResponse {

    /**
     * userId and roomId are ints with no check for zero or negative values.
     */
    private int userId;
    private int roomId;
    private int roomType;
    /**
     * seats is a long, unlike the other counts here, so it can exceed the int range.
     */
    private long seats;
    private int groupId;
    private int runState;
    /**
     * creatorId and assistantId are separate ints; nothing here compares them with userId.
     */
    private int creatorId;
    private int assistantId;
    private int inRoomState;
    /**
     * These balance values are separate from Account's fields of the same names; setting them here
     * changes no Account.
     */
    private long goldCoin;
    private long point;
    private long lotteryPool;
    private int chestNumber;
    /**
     * carId and carName are set independently, so nothing keeps them consistent.
     */
    private int carId;
    private String carName;
    private String roomName;
    /**
     * mediaAddr is kept as an unchecked String; nothing here parses or validates it as an address.
     */
    private String mediaAddr;
    /**
     * password is held and returned as plain text, exactly as set.
     */
    private String password;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public long getSeats() {
        return seats;
    }

    public void setSeats(long seats) {
        this.seats = seats;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getRunState() {
        return runState;
    }

    public void setRunState(int runState) {
        this.runState = runState;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public int getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(int assistantId) {
        this.assistantId = assistantId;
    }

    public int getInRoomState() {
        return inRoomState;
    }

    public void setInRoomState(int inRoomState) {
        this.inRoomState = inRoomState;
    }

    public long getGoldCoin() {
        return goldCoin;
    }

    public void setGoldCoin(long goldCoin) {
        this.goldCoin = goldCoin;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public long getLotteryPool() {
        return lotteryPool;
    }

    public void setLotteryPool(long lotteryPool) {
        this.lotteryPool = lotteryPool;
    }

    public int getChestNumber() {
        return chestNumber;
    }

    public void setChestNumber(int chestNumber) {
        this.chestNumber = chestNumber;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getMediaAddr() {
        return mediaAddr;
    }

    public void setMediaAddr(String mediaAddr) {
        this.mediaAddr = mediaAddr;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
