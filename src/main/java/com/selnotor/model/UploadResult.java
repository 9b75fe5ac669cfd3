package com.selnotor.model;

/**
 * 上传一张图片 (uploadImage) 的结果: 服务器保存的文件名
 */
public class UploadResult {

	private String uploadName;

	public String getUploadName() {
		return uploadName;
	}
}
