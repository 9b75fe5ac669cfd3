/*
 * Holds one feedback entry: its type code, text and date, plus the reply date and reply text once
 * it has been handled.
 */
package com.selnotor.model;

/**
 * 一条意见反馈及其处理结果
 */
public class FeedbackResult {

	/** 反馈类型: "1" 软件故障反馈, "2" 软件使用建议, "3" 监狱信息咨询 */
	private String feedbackType;
	private String text;
	/**
	 * Kept as the string it arrives in; no date parsing happens here.
	 */
	private String feedbackDate;
	/** 处理时间, 未处理时为空 */
	private String responseDate;
	/** 处理结果, 未处理时为空 */
	private String responseText;

	public String getFeedbackType() {
		return feedbackType;
	}

	public void setFeedbackType(String feedbackType) {
		this.feedbackType = feedbackType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFeedbackDate() {
		return feedbackDate;
	}

	public void setFeedbackDate(String feedbackDate) {
		this.feedbackDate = feedbackDate;
	}

	public String getResponseDate() {
		return responseDate;
	}

	public void setResponseDate(String responseDate) {
		this.responseDate = responseDate;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}
}
