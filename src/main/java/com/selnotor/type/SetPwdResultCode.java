/*
 * Int codes 0 to 2, with the same values that ResetPwdResult gives the same verify-code cases.
 */
package com.selnotor.type;

public class SetPwdResultCode {
    public static final int INIT_PWD_SUCCESS = 0;

    public static final int INVALID_VERIFY_CODE = 1;

    public static final int VERIFY_CODE_EXPIRED = 2;
}
