/*
 * Resolves the app's picture folder and keeps its path in the static SDPATH. It prefers external
 * app storage and falls back to internal files storage. SDPATH is computed when the class loads,
 * so SysApplication.getInstance() must already be available. createPhotoPath recomputes the path
 * and creates the folder.
 */
package com.selnotor.sendletter;

import android.content.Context;
import android.os.Environment;

import com.selnotor.SysApplication;

import java.io.File;

/**
 * 拍照和压缩图片存放的目录
 */
public class FileUtils {

	/** 图片目录 (末尾不带 "/") */
	public static String SDPATH = photoDir();

	/**
	 * 重新取得图片目录并建好
	 */
	public static void createPhotoPath() {
		SDPATH = photoDir();
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	// 应用外部存储的 Pictures 目录, 没有外部存储时用内部 files/Pictures
	private static String photoDir() {
		Context context = SysApplication.getInstance();
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		return dir.getAbsolutePath();
	}
}
