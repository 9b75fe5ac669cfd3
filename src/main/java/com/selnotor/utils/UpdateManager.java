/*
 * Deletes downloaded APK files in the downloads folder's apk subfolder when they cannot be read or
 * their version code is not above the running app's. checkUpdate does this in one pass on the
 * calling thread. It does nothing when clearInstalled is false, the folder is missing, or the
 * app's own version cannot be read.
 */
package com.selnotor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * 软件更新的收尾: 新版本检查和升级提示由 MainActivity.checkVersion 完成, 这里只清理
 * 自更新下载到 下载目录/apk 下、且已经装上(或比当前还旧)的安装包.
 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * @param clearInstalled 为 true 时删除已安装版本的旧安装包
	 */
	public void checkUpdate(boolean clearInstalled) {
		if (!clearInstalled) {
			return;
		}
		File[] files = new File(AppDirsUtil.getDownloadsDir(), "apk").listFiles();
		if (files == null) {
			return;
		}
		PackageManager pm = mContext.getPackageManager();
		int runningVersion;
		try {
			// Compares version codes, not version names, so 11 counts as newer than 9.
			runningVersion = pm.getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		for (File file : files) {
			if (!file.getName().endsWith(".apk")) {
				continue;
			}
			PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
			// 读不出的包是没下完的残留, 同样删掉
			if (info == null || info.versionCode <= runningVersion) {
				file.delete();
			}
		}
	}
}
