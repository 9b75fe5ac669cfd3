/*
 * Holds one prisoner's basic record (ids, number, name, sex, prison name and place, and a picture)
 * with plain accessors. Because it implements Serializable, an instance can go into an Intent
 * extra or a Bundle as a serializable value.
 */
package com.selnotor.model;

import java.io.Serializable;

public class PrisonerResult implements Serializable{

	/**
	 * An int here, unlike the String prisonerId in PrisonerScore and PrisonerDataOutline; both ids
	 * read 0 until set.
	 */
	private int prisonerId;
	private int prisonId;//监狱ID
	private String snumber;//犯人编号
	private String nickName;//犯人名字
	private String sex;//性别
	private String prisonName;//监狱名字
	private String prisonPlace;//监狱地点
	/**
	 * Kept as a string; nothing here loads or checks it.
	 */
	private String picture;
	public int getPrisonerId() {
		return prisonerId;
	}
	public void setPrisonerId(int prisonerId) {
		this.prisonerId = prisonerId;
	}
	public int getPrisonId() {
		return prisonId;
	}
	public void setPrisonId(int prisonId) {
		this.prisonId = prisonId;
	}
	public String getSnumber() {
		return snumber;
	}
	public void setSnumber(String snumber) {
		this.snumber = snumber;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getPrisonName() {
		return prisonName;
	}
	public void setPrisonName(String prisonName) {
		this.prisonName = prisonName;
	}
	public String getPrisonPlace() {
		return prisonPlace;
	}
	public void setPrisonPlace(String prisonPlace) {
		this.prisonPlace = prisonPlace;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}

}
