/*
 * Holds one recharge record: channel code, time and amount.
 */
package com.selnotor.model;

import java.math.BigDecimal;

/**
 * 充值记录 (getUserRecharge)
 */
public class RechargeResult {

	/** 充值方式: 支付宝 */
	public static final String AliPay = "1";
	/** 充值方式: 微信 */
	public static final String WeiXinPay = "2";

	/**
	 * Compared with AliPay or WeiXinPay; RechargeActivity sends the same codes to
	 * BillingClient.pay.
	 */
	private String rechargeType;//充值方式
	private String createTime;//充值时间
	private BigDecimal totalFee;//充值金额

	public String getRechargeType() {
		return rechargeType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public BigDecimal getTotalFee() {
		return totalFee;
	}
}
