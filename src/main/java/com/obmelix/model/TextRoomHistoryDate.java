package com.obmelix.model;

/**
 * 直播历史的一天，date 为 yyyyMMdd
 */
public class TextRoomHistoryDate {
	private int roomId;
	private int lecturerId;
	private int date;
	private long beginTime;
	private long endTime;
	private int moods;
	private int answerCount;
	private int totalCount;

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setLecturerId(int lecturerId) {
		this.lecturerId = lecturerId;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setMoods(int moods) {
		this.moods = moods;
	}

	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
