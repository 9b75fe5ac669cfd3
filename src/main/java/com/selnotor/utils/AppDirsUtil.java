/*
 * Returns the absolute path of the app's download folder, created if needed. External app storage
 * is used when present and internal files storage otherwise, both reached through the
 * SysApplication instance.
 */
package com.selnotor.utils;

import android.content.Context;
import android.os.Environment;

import com.selnotor.SysApplication;

import java.io.File;

public class AppDirsUtil {

	/**
	 * 下载目录: 应用外部文件目录下的 Download, 没有外部存储时用内部 files/Download. 返回前保证目录存在.
	 */
	public static String getDownloadsDir() {
		Context context = SysApplication.getInstance();
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
