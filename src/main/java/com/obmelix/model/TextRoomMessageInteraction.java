package com.obmelix.model;

/**
 * 问答消息
 */
public class TextRoomMessageInteraction extends TextRoomMessage {
	private String ask;
	private String answer;

	public String getAsk() {
		return ask;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
