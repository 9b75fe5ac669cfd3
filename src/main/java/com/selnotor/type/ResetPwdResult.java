/*
 * Int codes for a password reset: 0 for success, 1 and 2 for verify-code cases, and 99 as in
 * BaseResult.
 */
package com.selnotor.type;

public class ResetPwdResult {
    public static final int RESET_SUCC = 0;

    public static final int VERIFY_CODE_INVALID = 1;

    public static final int VERIFY_CODE_EXPIRED = 2;

    public static final int CALL_EXCEPTION = 99;
}
