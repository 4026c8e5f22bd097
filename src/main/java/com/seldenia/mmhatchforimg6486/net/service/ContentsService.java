/*
 * Fetches a contents list. The app type, start, count and details flag are read with ContentsParam
 * getters and sent with the command and app id to RequestManager.contentsRequest. ContentsAnalysis
 * parses the reply, its contents become resData with isSuccess 1, and the reply is logged as
 * UTF-8. Any exception in the try sets isSuccess 0 with a fixed error string, and onCommandResult
 * runs afterwards.
 */
package com.seldenia.mmhatchforimg6486.net.service;

import android.content.Context;

import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.analysis.Analysis;
import com.seldenia.mmhatchforimg6486.net.analysis.ContentsAnalysis;
import com.seldenia.mmhatchforimg6486.net.conn.HttpData;
import com.seldenia.mmhatchforimg6486.net.control.Command;
import com.seldenia.mmhatchforimg6486.net.control.RequestManager;
import com.seldenia.mmhatchforimg6486.net.exception.NetWorkException;
import com.seldenia.mmhatchforimg6486.net.param.ContentsParam;
import com.seldenia.mmhatchforimg6486.util.FileManager;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/******************************************************************************
 *                                            目的： 目录列表请求的ServiceThread
 ******************************************************************************/
public class ContentsService extends AbsService {

	public ContentsService(Context ctx, Command command) {
		super(ctx, command);
	}

	@Override
	public void run() {
		HttpData response = new HttpData();
		// The cast runs before the try, so cmd.param must be a ContentsParam; its values come from
		// the setters, not from addParam.
		ContentsParam param = (ContentsParam) this.cmd.param;

		try {
			response = RequestManager.contentsRequest(param.command,
					Config.APP_ID, param.getAppType(), param.getStart(),
					param.getCount(), param.getIsDetails());

			// 初始化一个对应CMD的解析器
			ContentsAnalysis contentsHandler = new ContentsAnalysis();
			Analysis.parser(contentsHandler, response.getByteArray());
			this.cmd.resData = contentsHandler.getContents();
			this.cmd.isSuccess = 1;

			FileManager.log(param.command + "响应报文："
					+ new String(response.getByteArray(), "utf-8"));
		} catch (ClientProtocolException e) {
			this.cmd.isSuccess = 0;
			this.cmd.resData = "网络连接异常";
		} catch (IOException e) {
			this.cmd.isSuccess = 0;
			this.cmd.resData = "网络连接异常";
		} catch (NetWorkException e) {
			this.cmd.isSuccess = 0;
			this.cmd.resData = "网络连接异常";
		} catch (Exception e) {
			// The final catch also takes unchecked exceptions, so a parse or logging error still
			// yields a failed command that is notified.
			this.cmd.isSuccess = 0;
			this.cmd.resData = "网络连接异常";
		}
		this.cmd.onCommandResult();
	}

}
