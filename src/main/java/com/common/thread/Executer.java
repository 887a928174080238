/*
 * Holds a stop flag that a job sets and that the loop driving it, such as DBHelper.each, checks
 * before each row.
 */
package com.common.thread;

/**
 * 任务的执行者：job调用setStop(true)后停止遍历
 * 
 */
public class Executer {

	private boolean stop = false;

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}
}
