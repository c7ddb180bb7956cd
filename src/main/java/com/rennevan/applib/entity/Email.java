/*
 * Value object set once in the constructor and read through getters, with no setters. Lists are
 * stored as passed, so a caller's later changes to them are visible here, and null lists stay
 * null.
 */
package com.rennevan.applib.entity;

import java.util.List;

/**
 * 邮件内容：收件人、抄送、密送、附件路径、主题、正文、类型、选择器标题
 */
public class Email {

	private List<String> toAddresses;
	private List<String> ccAddresses;
	private List<String> bccAddresses;
	private List<String> filePaths;
	private String subject;
	private String text;
	private String type;
	private String dialogTitle;

	/**
	 * The first three lists are to, cc and bcc addresses, all of the same type, so swapping them
	 * still compiles.
	 */
	public Email(List<String> toAddresses, List<String> ccAddresses, List<String> bccAddresses,
			List<String> filePaths, String subject, String text, String type, String dialogTitle) {
		this.toAddresses = toAddresses;
		this.ccAddresses = ccAddresses;
		this.bccAddresses = bccAddresses;
		this.filePaths = filePaths;
		this.subject = subject;
		this.text = text;
		this.type = type;
		this.dialogTitle = dialogTitle;
	}

	public List<String> getToAddresses() {
		return toAddresses;
	}

	public List<String> getCcAddresses() {
		return ccAddresses;
	}

	public List<String> getBccAddresses() {
		return bccAddresses;
	}

	public List<String> getFilePaths() {
		return filePaths;
	}

	public String getSubject() {
		return subject;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public String getDialogTitle() {
		return dialogTitle;
	}
}
