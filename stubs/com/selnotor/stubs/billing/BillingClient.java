/*
 * Stand-in for a payment SDK (支付宝 / 微信支付): neither SDK nor a merchant account is to be had.
 * RechargeActivity hands it an order (way to pay, account, amount) and it answers whether the order
 * was paid. Nothing is charged here, so it always answers UNPAID.
 */
package com.selnotor.stubs.billing;

import android.util.Log;

public class BillingClient {

	private static final String TAG = "BillingClient";

	public static final int UNPAID = 0;
	public static final int PAID = 1;

	/**
	 * Pays amount (yuan) from the given way to pay for the account. Returns PAID or UNPAID.
	 */
	public static int pay(String payType, String account, int amount) {
		Log.i(TAG, "pay " + amount + " by " + payType + " for " + account + " (stand-in): UNPAID");
		return UNPAID;
	}
}
