package com.seldenia.mmhatchforimg6486.net.listener;

import com.seldenia.mmhatchforimg6486.net.control.Command;

/**
 * 命令结果响应监听器
 * 
 */
public interface ServiceListener
{
	/**
	 * 在这里可以获取返回的结果
	 * 
	 * @param cmd
	 *            获取命令响应的bean对象
	 */
	public void onCommandResult(Command cmd);

}
