/*
 * Wraps one page of Announce items; the list is null until set.
 */
package com.selnotor.mymodel;

import java.util.List;

/**
 * 一页公告
 */
public class PageAnnounce {

	private List<Announce> announceList;

	public List<Announce> getAnnounceList() {
		return announceList;
	}

	public void setAnnounceList(List<Announce> announceList) {
		this.announceList = announceList;
	}
}
