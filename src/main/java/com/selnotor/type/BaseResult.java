/*
 * Names two int result codes as constants: 0 for success, 99 for a call exception.
 */
package com.selnotor.type;

public class BaseResult {

    public static final int RESULT_SUCCESS = 0;

    public static final int CALL_EXCEPTION = 99;
}
