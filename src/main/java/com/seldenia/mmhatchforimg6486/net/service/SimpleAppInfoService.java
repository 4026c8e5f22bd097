/*
 * Sends the fixed "news" command with the app id, MainApplication.NewsId and "1", without reading
 * cmd.param, then parses the reply with SimpleAppInfoAnalysis. On success only isSuccess is set to
 * 1, and resData is not written on that path. Caught failures print a stack trace and store a
 * fixed error string. onCommandResult runs after either path.
 */
package com.seldenia.mmhatchforimg6486.net.service;

import android.content.Context;

import com.seldenia.mmhatchforimg6486.MainApplication;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.analysis.Analysis;
import com.seldenia.mmhatchforimg6486.net.analysis.SimpleAppInfoAnalysis;
import com.seldenia.mmhatchforimg6486.net.conn.HttpData;
import com.seldenia.mmhatchforimg6486.net.control.Command;
import com.seldenia.mmhatchforimg6486.net.control.RequestManager;
import com.seldenia.mmhatchforimg6486.net.exception.NetWorkException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class SimpleAppInfoService extends AbsService {

	public SimpleAppInfoService(Context ctx, Command command) {
		super(ctx, command);
	}

	@Override
	public void run() {
		HttpData response = new HttpData();
		try {
			response = RequestManager.simpleAppInfoRequest("news",
					Config.APP_ID, MainApplication.NewsId, "1");
			// 初始化一个对应CMD的解析器
			SimpleAppInfoAnalysis simpleAppInfoHandler = new SimpleAppInfoAnalysis();
			Analysis.parser(simpleAppInfoHandler, response.getByteArray());
			this.cmd.isSuccess = 1;
			// The raw reply is printed to standard output using the platform default charset, not
			// UTF-8.
			System.out.println(new String(response.getByteArray()));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			this.cmd.isSuccess = 0;
			this.cmd.resData = "网络连接异常";
		} catch (IOException e) {
			e.printStackTrace();
			this.cmd.isSuccess = 0;
			this.cmd.resData = "网络连接异常";
		} catch (NetWorkException e) {
			e.printStackTrace();
			this.cmd.isSuccess = 0;
			this.cmd.resData = "网络连接异常";
		}
		this.cmd.onCommandResult();
	}
}
