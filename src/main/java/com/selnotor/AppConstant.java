/*
 * Holds app-wide constants: the SharedPreferences file name, request codes 10 to 12 for login,
 * registration and verification results, and the app type string.
 */
package com.selnotor;

public class AppConstant {
    /**
     * sharedpreferences name
     */
    public final static String fileName = "selnoTor";

    /**
     * 登录返回码
     */
    public final static int REQUEST_CODE_FAMILY_LOGIN = 10;

    /**
     * 注册返回码
     */
    public final static int REQUEST_CODE_FAMILY_REGISTER = 11;

    /**
     * 验证码返回码
     */
    public final static int REQUEST_CODE_FAMILY_VERIFY = 12;

    /**
     * App的类型
     */
    public final static String APP_TYPE = "1";




}
