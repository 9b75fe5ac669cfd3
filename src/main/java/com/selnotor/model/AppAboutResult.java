/*
 * Holds the title and HTML description of the app's about information, with plain getters and
 * setters.
 */
package com.selnotor.model;

/**
 * 关于我们: 标题和说明 (说明为 HTML 片段)
 */
public class AppAboutResult {

	private String title;
	private String desc;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
