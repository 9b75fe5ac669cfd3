/*
 * Wraps the UploadResult of one image from a multi-image upload.
 */
package com.selnotor.model;

/**
 * 多图上传 (uploadImages) 中一张图片的结果
 */
public class MultiUploadResult {

	private UploadResult content;

	public UploadResult getContent() {
		return content;
	}
}
