/*
 * Holds the original and thumbnail addresses of one letter picture, read-only.
 */
package com.selnotor.model;

/**
 * 信件图片: 原图和缩略图的地址
 */
public class MailPicResult {

	private String picture;//原图
	private String smallPicture;//缩略图

	public String getPicture() {
		return picture;
	}

	public String getSmallPicture() {
		return smallPicture;
	}
}
