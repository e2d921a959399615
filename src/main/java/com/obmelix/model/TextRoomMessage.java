package com.obmelix.model;

/**
 * 直播消息，type 为直播类型（4 问答，5 观点，其余为普通消息）
 */
public class TextRoomMessage {
	private long id;
	private int roomId;
	private long time;
	private int type;
	private int clientType;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}
}
