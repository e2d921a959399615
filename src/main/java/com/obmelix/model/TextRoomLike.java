package com.obmelix.model;

/**
 * 点赞结果
 */
public class TextRoomLike {
	private int roomId;
	private int userId;
	private boolean success;
	private long messageId;
	private long likeCount;
	private long totalLikeCount;

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public void setTotalLikeCount(long totalLikeCount) {
		this.totalLikeCount = totalLikeCount;
	}
}
