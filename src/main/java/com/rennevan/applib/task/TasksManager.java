/*
 * Runs tasks one after another, tracking status as 0 not started, 1 running or 2 finished. work
 * starts the first unstarted task, and that task must call nexTasks when it is done. nexTasks
 * marks the task finished, then either starts the next task or reports that all are finished.
 * Callback notices are posted to the thread that built the manager.
 */
package com.rennevan.applib.task;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务链
 * 
 */
public class TasksManager {
	private List<Tasks> list;
	private int index;

	/**
	 * Bound to the constructing thread's Looper, so the manager must be created on a thread that
	 * has one.
	 */
	private Handler handler = new Handler();

	private TasksManagerCallback tasksManageCallback;

	public TasksManager() {
		list = new ArrayList<Tasks>();
		// -1 means no task is current yet, so getCurrentTasks, retryTask() and
		// setCurrentTasksFinish fail until work has picked a task.
		index = -1;
	}

	public TasksManager(TasksManagerCallback tasksManageCallback) {
		list = new ArrayList<Tasks>();
		index = -1;
		this.tasksManageCallback = tasksManageCallback;
	}

	public void setTasksManageCallback(TasksManagerCallback tasksManageCallback) {
		this.tasksManageCallback = tasksManageCallback;
	}

	/**
	 * 停止任务链服务
	 */
	public void stopTasks() {
		clearTasks();
		list = null;
	}

	/**
	 * 清理任务
	 */
	public void clearTasks() {
		list.clear();
		index = -1;
	}

	/**
	 * 重发任务
	 */
	public void retryTask(int index) {
		list.get(index).getCallback().work();
	}

	/**
	 * 重发当前任务
	 */
	public void retryTask() {
		retryTask(index);
	}

	/**
	 * 获取当前任务
	 */
	public Tasks getCurrentTasks() {
		return list.get(index);
	}

	/**
	 * 添加任务
	 */
	public void addTasks(Tasks tasks) {
		list.add(tasks);
	}

	/**
	 * 获得已完成任务数
	 */
	public int getCountFinish() {
		int count = 0;
		int len = list.size();
		for (int i = 0; i < len; i++) {
			// 状态 2：已完成
			if (list.get(i).getStatus() == 2) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 获得任务总数
	 */
	public int getCount() {
		return list.size();
	}

	/**
	 * 设置当前任务为完成状态
	 */
	public void setCurrentTasksFinish() {
		list.get(index).setStatus(2);
	}

	/**
	 * 是否完成全部任务
	 */
	public boolean isFinish() {
		// An empty list counts as finished, since 0 equals 0.
		return getCount() == getCountFinish();
	}

	/**
	 * 执行工作
	 */
	public void work() {
		int len = list.size();
		for (int i = 0; i < len; i++) {
			// 状态 0：未开始
			if (list.get(i).getStatus() == 0) {
				index = i;
				try {
					// Pauses the calling thread for 200 ms before each task starts; an interrupt
					// is ignored.
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				initWork(list.get(i));
				break;
			}
		}
	}

	/**
	 * 下一个任务
	 */
	public void nexTasks() {
		getCurrentTasks().setStatus(2);
		// The callback must be set before any task runs, or these posted notices fail.
		handler.post(new Runnable() {
			@Override
			public void run() {
				tasksManageCallback.end();
			}
		});
		if (isFinish()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					tasksManageCallback.finish();
				}
			});
		} else {
			work();
		}
	}

	/**
	 * 前期初始化
	 */
	private void initWork(Tasks tasks) {
		// 状态 1：进行中
		tasks.setStatus(1);
		handler.post(new Runnable() {
			@Override
			public void run() {
				tasksManageCallback.start();
			}
		});
		tasks.getCallback().work();
	}
}
