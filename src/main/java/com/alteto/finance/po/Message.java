/*
 * Bean for one message: title, send time, id, content and an int unreade value, with a getter and
 * setter per field that store and return values unchanged.
 */
package com.alteto.finance.po;

public class Message {
	private String messageTitle;
	private String sendTime;
	private String messageId;
	private String messageContent;
	/**
	 * An int rather than a string, so it reads 0 until setUnreade is called.
	 */
	private int unreade;
	public String getMessageTitle() {
		return messageTitle;
	}
	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public int getUnreade() {
		return unreade;
	}
	public void setUnreade(int unreade) {
		this.unreade = unreade;
	}
}
