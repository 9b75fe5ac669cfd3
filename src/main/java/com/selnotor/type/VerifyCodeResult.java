/*
 * Two int codes: 0 for success and 99 for an unknown error, matching BaseResult's values.
 */
package com.selnotor.type;

public class VerifyCodeResult {
    public static final int GET_VERIFY_CODE_SUCCESS = 0;

    public static final int GET_VERIFY_CODE_UNKNOWN_ERROR = 99;
}
