package com.obmelix.model;

/**
 * 观点评论
 */
public class ViewpointComment {
	private long id;
	private long viewpointId;
	private int from;
	private String fromNick;
	private long time;
	private long toCommentId;
	private String toNick;
	private String content;
	private byte clientType;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setViewpointId(long viewpointId) {
		this.viewpointId = viewpointId;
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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setToCommentId(long toCommentId) {
		this.toCommentId = toCommentId;
	}

	public void setToNick(String toNick) {
		this.toNick = toNick;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setClientType(byte clientType) {
		this.clientType = clientType;
	}
}
