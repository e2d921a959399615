package com.obmelix.model;

/**
 * 聊天消息
 */
public class TextRoomChat {
	private int roomId;
	private int from;
	private String fromNick;
	private int to;
	private String toNick;
	private long time;
	private String content;
	private boolean privately;
	private byte clientType;

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public String getFromNick() {
		return fromNick;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public String getToNick() {
		return toNick;
	}

	public void setToNick(String toNick) {
		this.toNick = toNick;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isPrivately() {
		return privately;
	}

	public void setPrivately(boolean privately) {
		this.privately = privately;
	}

	public void setClientType(byte clientType) {
		this.clientType = clientType;
	}
}
