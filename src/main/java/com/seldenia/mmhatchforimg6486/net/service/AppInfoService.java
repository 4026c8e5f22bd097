/*
 * Fetches app info: sends the "app" command with the app id, parses the reply with AppInfoAnalysis
 * and stores its app info in the command, sets isSuccess to 1, and logs the reply as UTF-8. Each
 * exception thrown inside the try prints its stack trace and leaves isSuccess 0 with a fixed error
 * message. onCommandResult then runs in either case.
 */
package com.seldenia.mmhatchforimg6486.net.service;

import android.content.Context;

import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.analysis.Analysis;
import com.seldenia.mmhatchforimg6486.net.analysis.AppInfoAnalysis;
import com.seldenia.mmhatchforimg6486.net.conn.HttpData;
import com.seldenia.mmhatchforimg6486.net.control.Command;
import com.seldenia.mmhatchforimg6486.net.control.RequestManager;
import com.seldenia.mmhatchforimg6486.net.exception.NetWorkException;
import com.seldenia.mmhatchforimg6486.net.param.AppInfoParam;
import com.seldenia.mmhatchforimg6486.util.FileManager;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class AppInfoService extends AbsService {

	public AppInfoService(Context ctx, Command command) {
		super(ctx, command);
	}

	@Override
	public void run() {
		HttpData response = new HttpData();
		// The cast sits outside the try, so cmd.param must be an AppInfoParam, or run() throws
		// before any request is sent.
		AppInfoParam param = (AppInfoParam) this.cmd.param;
		try {
			response = RequestManager.appInfoRequest(param.command,
					Config.APP_ID);
			// 初始化一个对应CMD的解析器
			AppInfoAnalysis appInfoHandler = new AppInfoAnalysis();
			Analysis.parser(appInfoHandler, response.getByteArray());
			this.cmd.resData = appInfoHandler.getAppinfo();
			this.cmd.isSuccess = 1;

			FileManager.log(param.command + "响应报文："
					+ new String(response.getByteArray(), "utf-8"));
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
		} catch (Exception e) {
			// This last catch also takes unchecked exceptions, so onCommandResult still runs after
			// them.
			e.printStackTrace();
			this.cmd.isSuccess = 0;
			this.cmd.resData = "网络连接异常";
		}
		this.cmd.onCommandResult();

	}
}
