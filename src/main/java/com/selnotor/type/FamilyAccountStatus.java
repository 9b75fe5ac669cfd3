/*
 * Four int status codes, running from −1 to 2, with 0 meaning verified.
 */
package com.selnotor.type;

public class FamilyAccountStatus {
    public static final int VERIFY_FAILED = -1;

    public static final int VERIFY_SUCCESS = 0;

    public static final int WAITING_FOR_VALIDATION = 1;

    public static final int NEED_SETTING_PASSWORD = 2;
}
