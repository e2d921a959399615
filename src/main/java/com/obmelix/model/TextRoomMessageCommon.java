package com.obmelix.model;

/**
 * 普通直播消息
 */
public class TextRoomMessageCommon extends TextRoomMessage {
	private String content;
	private long likeCount;
	private boolean hasLike;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public void addLikeCount(long count) {
		this.likeCount += count;
	}

	public boolean hasLike() {
		return hasLike;
	}

	public void setHasLike(boolean hasLike) {
		this.hasLike = hasLike;
	}
}
