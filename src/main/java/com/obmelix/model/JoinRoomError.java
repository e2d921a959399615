package com.obmelix.model;

/**
 * 加入房间失败
 */
public class JoinRoomError {
	private int userId;
	private int roomId;
	private int errorId;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getErrorId() {
		return errorId;
	}

	public void setErrorId(int errorId) {
		this.errorId = errorId;
	}
}
