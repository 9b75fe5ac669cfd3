/*
 * Holds one menu row: an icon resource id, a title and optional right-hand text.
 */
package com.selnotor.myinfo;

/**
 * "我的" 菜单的一行: 图标, 标题, 右侧的附加文字 (可为空)
 */
public class InfoListItem {

	private int resId;
	private String title;
	private String extra;

	/**
	 * extra stays null with this constructor until setExtra is called.
	 */
	public InfoListItem(int resId, String title) {
		this.resId = resId;
		this.title = title;
	}

	public InfoListItem(int resId, String title, String extra) {
		this.resId = resId;
		this.title = title;
		this.extra = extra;
	}

	public int getResId() {
		return resId;
	}

	public String getTitle() {
		return title;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
