/*
 * Log entry with a type, message, optional remark, and a creation time stamped as a yyyy-MM-dd
 * HH:mm:ss string in the constructor. No field changes after construction, and ERROR is the only
 * type.
 */
package com.rennevan.applib.log;

import com.rennevan.applib.util.DateUtil;

/**
 * 日志信息
 */
public class LogInfo {

	public enum LogType {
		ERROR
	}

	private LogType type;
	private String msg;
	private String remark;
	private String addDate;

	public LogInfo(LogType type, String msg) {
		this(type, msg, null);
	}

	public LogInfo(LogType type, String msg, String remark) {
		this.type = type;
		this.msg = msg;
		this.remark = remark;
		this.addDate = DateUtil.getNowDateLong();
	}

	public LogType getType() {
		return type;
	}

	public String getMsg() {
		return msg;
	}

	public String getRemark() {
		return remark;
	}

	public String getAddDate() {
		return addDate;
	}
}
