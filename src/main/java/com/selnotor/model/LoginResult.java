/*
 * Holds what the server returns for a signed-in family member: mobile number, token, name, balance
 * and avatar address.
 */
package com.selnotor.model;

import java.math.BigDecimal;

/**
 * 家属登录返回的信息
 */
public class LoginResult {

	private String mobile;
	private String token;
	private String familyName;
	/** 账户余额 */
	private BigDecimal money;
	/** 头像地址 */
	private String picture;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
