/*
 * Implementers must handle all three hooks; none takes arguments or returns a value.
 */
package com.rennevan.applib.task;

/**
 * 任务链回调：任务开始、任务结束、全部完成
 */
public interface TasksManagerCallback {

	void start();

	void end();

	void finish();
}
