/*
 * Holds app-wide mutable state in static fields: login details and token, image loader setup,
 * feature switches, screen references and cached pricing rules. The fields keep these initial
 * values until other code assigns them; MyHttpUtil.userLogin fills the login fields.
 */
package com.selnotor.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnotor.LetterFragment;
import com.selnotor.MainActivity;
import com.selnotor.MyInfoFragment;
import com.selnotor.R;
import com.selnotor.model.LoginResult;
import com.selnotor.model.ValuationRulesResult;
import com.selnotor.sendletter.SendLetterActivity;

import java.util.List;

/**
 * 全局变量
 */
public class Global {
	/** 登录手机号 */
	public static String username = "";
	/**
	 * Set to the typed password after a successful login.
	 */
	public static String password = "";
	/**
	 * Token from the login reply, set in MyHttpUtil.userLogin.
	 */
	public static String SELNOTOR_TOKEN = "";
	/** 设备型号 */
	public static String device = "";
	/** 登录返回的家属信息 */
	public static LoginResult familyData;

	/**
	 * Used by the picture grid in SelectPictureActivity to load thumbnails.
	 */
	public static ImageLoader loader;
	public static DisplayImageOptions options;

	/** 监狱编号 */
	public static int prisonId = 1;

	/** 极光推送 */
	public static boolean jpush = true;
	/** bugly 崩溃上报, 没有申请 APPID 时关闭 */
	public static boolean bugly = false;
	public static String Bugly_APPID = "";
	/** Mob 短信验证 */
	public static String mob_key = "selnotor";
	public static String mob_secret = "selnotor";
	/** 用户行为记录 */
	public static boolean bhsFlag = true;
	/** 看完信件后自动打开评价 */
	public static boolean evaluateFlag = false;
	/** 使用本地假数据 */
	public static boolean mock = false;

	/**
	 * Screens kept here so other classes can reach them.
	 */
	public static MainActivity gMainActivity;
	public static LetterFragment gLetterFragment;
	public static SendLetterActivity gSendLetterActivity;
	/**
	 * Created when the class loads, so a single fragment instance is shared.
	 */
	public static MyInfoFragment myInfoFragment = new MyInfoFragment();

	/** 信件计价规则 */
	public static List<ValuationRulesResult> valuationRules;

	/** 有新来信 */
	public static boolean receive_new_letter = false;
	/** 来信的默认图片 */
	public static String Receive_letter_default_pic = "drawable://" + R.drawable.default_image;
}
