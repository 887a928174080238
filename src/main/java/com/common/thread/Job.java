/*
 * Base for callbacks: the caller sets an Executer and per-call data with setData, then calls
 * execute, which reads them through getData and getExecuter; args stay as given to the
 * constructor.
 */
package com.common.thread;

/**
 * 任务：args为创建时的参数，data为每次执行的数据
 * 
 */
public abstract class Job {

	private Object[] args;
	private Object[] data;
	private Executer executer;

	public Job(Object... args) {
		this.args = args;
	}

	public abstract Object execute() throws Exception;

	public Object[] getArgs() {
		return args;
	}

	public Object[] getData() {
		return data;
	}

	public void setData(Object... data) {
		this.data = data;
	}

	public Executer getExecuter() {
		return executer;
	}

	public void setExecuter(Executer executer) {
		this.executer = executer;
	}
}
