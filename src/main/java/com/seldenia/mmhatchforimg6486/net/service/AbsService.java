/*
 * Base for Runnable request services, holding the Context and the Command that a subclass's run()
 * fills with its result.
 */
package com.seldenia.mmhatchforimg6486.net.service;

import android.content.Context;

import com.seldenia.mmhatchforimg6486.net.control.Command;

public abstract class AbsService implements Runnable {
	/**
	 * service 绑定的上下文对象
	 * */
	protected Context context;

	/**
	 * 封装了响应结果的命令对象
	 * */
	protected Command cmd;

	public AbsService(Context ctx, Command command) {
		this.context = ctx;
		this.cmd = command;
	}
}
