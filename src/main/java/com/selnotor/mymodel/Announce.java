/*
 * Holds one locally stored announcement: title, date string, body and an optional drawable
 * resource id. It is Serializable, so it can travel in an Intent or Bundle.
 */
package com.selnotor.mymodel;

import java.io.Serializable;

/**
 * 公告 (本地数据)
 */
public class Announce implements Serializable {

	private String title;
	private String publishDate;
	private String content;
	private int picResId;//图片资源, 0 表示没有图片

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPicResId() {
		return picResId;
	}

	public void setPicResId(int picResId) {
		this.picResId = picResId;
	}
}
