/*
 * Application subclass that exposes itself through a static getter and owns the AppConfig used by
 * screens such as NewsDetailActivity. It also keeps a list of the activities passed to
 * addActivity.
 */
package com.selnotor;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口: 持有唯一的 AppConfig, 并记下打开过的界面.
 */
public class SysApplication extends Application {

	private static SysApplication instance;

	private AppConfig mConfig;

	private List<Activity> mActivityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
		mConfig = new AppConfig();
	}

	public static SysApplication getInstance() {
		return instance;
	}

	public AppConfig getConfig() {
		return mConfig;
	}

	/**
	 * 记下一个界面
	 */
	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}
}
