/*
 * Holds one mail record: ids, type code, body, state, time stamps, valuation, prison details,
 * sender and receiver names, numbers and pictures, and a list of MailPicResult entries. Fields are
 * read and written through plain getters and setters with no checks. The constructor reads
 * Global.mock and, when it is true, fills three fields with sample text; setters called afterwards
 * replace those values.
 */
package com.selnotor.model;

import com.selnotor.utils.Global;

import java.math.BigDecimal;
import java.util.List;

public class MailResult {
	
	/**
	 * Codes for the mailType field, the same strings MailTypeEnum carries for SEND and RECEIVE.
	 */
	public static final String SEND = "1";
	public static final String RECEIVE = "2";
	
	
	private int mailId;
	private int prisonId;
	private String mailType;//1：发件 2：收件
	private String content;//正文
	private String state;//状态
	/**
	 * Time stamps are kept as strings; nothing here parses or checks their format.
	 */
	private String creattime;//创建时间
	private String operattime;//操作时间
	private String printtime;
	/**
	 * BigDecimal keeps the valuation as an exact decimal rather than a binary floating value.
	 */
	private BigDecimal valuation;//估值
	
	private String prisonName;
	private String prisonPlace;
	
	//邮件的发件人
	private String senderName;
	private String senderNumber;
	
	//邮件的收件人
	private String receiverName;
	private String receiverNumber;
	
	private String receiverPicture;
	private String senderPicture;
	/**
	 * Null until setMailPicList is called; the setter stores the caller's list itself, so later
	 * changes to that list show up here.
	 */
	private List<MailPicResult> mailPicList;

    public MailResult(){
        // Read once per construction; when it is false every field keeps its default, null for
        // objects and 0 for the two ints.
        if(Global.mock){
            receiverName = "赵武";
            operattime = "2015/11/05 07:00:00";
            content = "发语音，图片，位置，附件等可扩展自定义消息类型,支持500人到2000人大群完善的群组权限" +
                    "管理发语音，图片，位置，附件等可扩展自定义消息类型,支持500人到2000人大群完善的群组权限管理" +
                    "发语音，图片，位置，附件等可扩展自定义消息类型,支持500人到2000人大群完善的群组权限管理";
        }
    }

	public List<MailPicResult> getMailPicList() {
		return mailPicList;
	}

	public void setMailPicList(List<MailPicResult> mailPicList) {
		this.mailPicList = mailPicList;
	}

	public int getMailId() {
		return mailId;
	}

	public void setMailId(int mailId) {
		this.mailId = mailId;
	}

	public int getPrisonId() {
		return prisonId;
	}

	public void setPrisonId(int prisonId) {
		this.prisonId = prisonId;
	}

	public String getMailType() {
		return mailType;
	}

	public void setMailType(String mailType) {
		this.mailType = mailType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCreattime() {
		return creattime;
	}

	public void setCreattime(String creattime) {
		this.creattime = creattime;
	}

	public String getOperattime() {
		return operattime;
	}

	public void setOperattime(String operattime) {
		this.operattime = operattime;
	}

	public String getPrinttime() {
		return printtime;
	}

	public void setPrinttime(String printtime) {
		this.printtime = printtime;
	}

	public BigDecimal getValuation() {
		return valuation;
	}

	public void setValuation(BigDecimal valuation) {
		this.valuation = valuation;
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

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderNumber() {
		return senderNumber;
	}

	public void setSenderNumber(String senderNumber) {
		this.senderNumber = senderNumber;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverNumber() {
		return receiverNumber;
	}

	public void setReceiverNumber(String receiverNumber) {
		this.receiverNumber = receiverNumber;
	}

	public String getReceiverPicture() {
		return receiverPicture;
	}

	public void setReceiverPicture(String receiverPicture) {
		this.receiverPicture = receiverPicture;
	}

	public String getSenderPicture() {
		return senderPicture;
	}

	public void setSenderPicture(String senderPicture) {
		this.senderPicture = senderPicture;
	}

	
	
}
