/*
 * Launch screen that starts the SDKs, then either shows a three-page introduction or, after a
 * one-second splash, restores saved login data and opens MainActivity. The choice rests on the
 * "openCnt" value in the private "LETTER" preferences: zero builds the ViewPager of image and try
 * fragments, and any other value calls init. init reads the token, username and password into
 * fields and posts a delayed GO_MAIN message. mHandler hands that message to goMain, which copies
 * the fields into Global before starting MainActivity and finishing. onDestroy drops any message
 * still pending.
 */
package com.selnotor.welcome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

import com.selnotor.MainActivity;
import com.selnotor.R;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.ToolUtil;
import com.selnotor.widgets.pageindicator.PageIndicator;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class AppIntroduceActivity extends FragmentActivity {
	
	private static final long SPLASH_DELAY_MILLIS = 1000;
	private static final int GO_LOGIN = 1000;
	private static final int GO_MAIN = 1001;
	
	private int openCnt=0;
	private List<Fragment> fragments=new ArrayList<Fragment>();
	private IntroduceAdapter mAdapter;
	private ViewPager mViewPager;
	private PageIndicator mPageIndicator;

	private String username = "";
	private String password = "";
	private String token = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SMSSDK.initSDK(this,Global.mob_key,Global.mob_secret); 
		//获取设备的型号
		Global.device = Build.MODEL;
		//bugly
		if (Global.bugly) {
			CrashReport.initCrashReport(this,
					Global.Bugly_APPID, false);
		}
		//判断当前运行环境
		if(!CheckUtil.isEmpty(Global.device)&&Global.device.contains("Android SDK")){
			// Clearing the shared flag here also makes onResume and onPause skip their JPush
			// calls, because they test the same Global.jpush value.
			Global.jpush=false;
		}
		if (Global.jpush) {
			JPushInterface.init(this); //初始化极光推送
		}
		if(Global.bhsFlag){
			ToolUtil.openBHS(AppIntroduceActivity.this, "10001");
		}
		SharedPreferences sharedPreferences = getSharedPreferences("LETTER", MODE_PRIVATE);
		// The value defaults to 0 when the key is absent, so a fresh install takes the
		// introduction branch.
		openCnt = sharedPreferences.getInt("openCnt", 0);
		if (openCnt == 0) { // 第一次启动
			setContentView(R.layout.activity_app_introduce);
			mViewPager = (ViewPager) findViewById(R.id.viewpager);
			mPageIndicator = (PageIndicator) findViewById(R.id.indicator);
			mPageIndicator.setIndicatorType(PageIndicator.IndicatorType.CIRCLE);
			fragments.add(ImageFragment.newInstance(R.drawable.home_launch1));
			fragments.add(ImageFragment.newInstance(R.drawable.home_launch2));
			// The last page uses TryFragment instead of ImageFragment, giving the pager three
			// pages in all.
			fragments.add(TryFragment.newInstance(R.drawable.home_launch3));

			mAdapter = new IntroduceAdapter(getSupportFragmentManager(), fragments);
			mViewPager.setAdapter(mAdapter);
			mPageIndicator.setViewPager(mViewPager);
		} else { // 非第一次启动
			setContentView(R.layout.welcome_screen);
			init();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only GO_MAIN leads to navigation; any other message code falls to the default no-op.
			switch (msg.what) {
			case GO_MAIN:
				goMain();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void init() {
		SharedPreferences sharedPreferences =
				getSharedPreferences("LETTER",MODE_PRIVATE);
		token = sharedPreferences.getString("token", "");
		username = sharedPreferences.getString("username", "");
		password = sharedPreferences.getString("password", "");
		// The fields are filled before the message is posted, so goMain sees the stored values, or
		// "" for any key that was never saved. If the message is removed first, goMain never runs.
		mHandler.sendEmptyMessageDelayed(GO_MAIN, SPLASH_DELAY_MILLIS);
	}

	private void goMain() {
		Global.SELNOTOR_TOKEN = token;
		Global.username = username;
		Global.password = password;
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing takes the splash off the back stack, so Back from MainActivity does not return
		// to it.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Global.jpush) {
			JPushInterface.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Global.jpush) {
			JPushInterface.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash before the delay ends must not still open MainActivity.
		mHandler.removeMessages(GO_MAIN);
	}
}
