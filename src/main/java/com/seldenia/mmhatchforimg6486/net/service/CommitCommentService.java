/*
 * Posts a comment. The command, the app id and the "apptype", "contentid", "content", "top" and
 * "down" values from the BaseParam map go to RequestManager.commitCommentRequest. The reply is
 * parsed into a Base bean that becomes resData with isSuccess 1, and the raw reply is then logged
 * as UTF-8. Any exception in the try leaves isSuccess 0 with an error string, and the command is
 * notified afterwards.
 */
package com.seldenia.mmhatchforimg6486.net.service;

import android.content.Context;

import com.seldenia.mmhatchforimg6486.bean.Base;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.analysis.Analysis;
import com.seldenia.mmhatchforimg6486.net.analysis.BaseHandler;
import com.seldenia.mmhatchforimg6486.net.conn.HttpData;
import com.seldenia.mmhatchforimg6486.net.control.Command;
import com.seldenia.mmhatchforimg6486.net.control.RequestManager;
import com.seldenia.mmhatchforimg6486.net.exception.NetWorkException;
import com.seldenia.mmhatchforimg6486.net.param.BaseParam;
import com.seldenia.mmhatchforimg6486.util.FileManager;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class CommitCommentService extends AbsService {

	public CommitCommentService(Context ctx, Command command) {
		super(ctx, command);
	}

	@Override
	public void run() {
		HttpData response = new HttpData();
		// The cast is outside the try, so a param that is not a BaseParam throws from run().
		BaseParam param = (BaseParam) this.cmd.param;
		try {
			response = RequestManager.commitCommentRequest(param.command,
					Config.APP_ID, param.getParam("apptype"),
					param.getParam("contentid"), param.getParam("content"),
					param.getParam("top"), param.getParam("down"));
			BaseHandler handler = new BaseHandler(new Base());

			Analysis.parser(handler, response.getByteArray());

			this.cmd.resData = handler.getBean();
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
			// Any other exception, checked or unchecked, lands here and gets a longer message that
			// also mentions the server response.
			this.cmd.isSuccess = 0;
			this.cmd.resData = "网络连接异常,或服务器响应异常";
		}
		this.cmd.onCommandResult();
	}

}
