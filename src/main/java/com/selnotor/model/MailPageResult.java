/*
 * Wraps one page of MailResult items; it has only a getter.
 */
package com.selnotor.model;

import java.util.List;

/**
 * 一页信件 (getUserLetters, getConsumingRecords)
 */
public class MailPageResult {

	private List<MailResult> mailList;

	public List<MailResult> getMailList() {
		return mailList;
	}
}
