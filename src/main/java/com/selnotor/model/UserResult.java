/*
 * Holds a user's nickname, mobile number and avatar address, with plain getters and setters.
 */
package com.selnotor.model;

/**
 * 用户资料: 昵称、手机号、头像
 */
public class UserResult {

	private String nickName;
	private String mobile;
	private String picture;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
