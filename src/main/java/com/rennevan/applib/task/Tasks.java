/*
 * Pairs a work callback with an int status that callers set. status starts at 0, and no value is
 * checked against a range.
 */
package com.rennevan.applib.task;

/**
 * 任务：状态 0 未开始，1 进行中，2 已完成
 */
public class Tasks {

	public interface Callback {
		void work();
	}

	private Callback callback;
	private int status;

	public Tasks(Callback callback) {
		this.callback = callback;
	}

	public Callback getCallback() {
		return callback;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
