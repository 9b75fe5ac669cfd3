/*
 * Holds one displayed recharge row: channel text, time and amount. The amount is a BigDecimal so
 * it stays exact.
 */
package com.selnotor.mymodel;

import java.math.BigDecimal;

/**
 * 充值记录的一行
 */
public class RechargeHistory {

	private String content;//充值方式
	private String createTime;
	private BigDecimal value;//金额

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public BigDecimal getValue() {
		return value;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}
}
