/*
 * Fetches a page of comments. The "apptype", "contentid", "start" and "count" values come from the
 * command's BaseParam map and go with the command and app id to RequestManager.commentRequest.
 * CommentsAnalysis parses the reply, its comments become resData with isSuccess 1, and the raw
 * reply is logged as UTF-8. A caught protocol, I/O or network exception instead leaves isSuccess 0
 * and a fixed error string. onCommandResult runs after either path.
 */
package com.seldenia.mmhatchforimg6486.net.service;

import android.content.Context;

import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.analysis.Analysis;
import com.seldenia.mmhatchforimg6486.net.analysis.CommentsAnalysis;
import com.seldenia.mmhatchforimg6486.net.conn.HttpData;
import com.seldenia.mmhatchforimg6486.net.control.Command;
import com.seldenia.mmhatchforimg6486.net.control.RequestManager;
import com.seldenia.mmhatchforimg6486.net.exception.NetWorkException;
import com.seldenia.mmhatchforimg6486.net.param.BaseParam;
import com.seldenia.mmhatchforimg6486.util.FileManager;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/******************************************************************************
 *                                            目的： 评论列表请求的ServiceThread
 ******************************************************************************/
public class CommentsService extends AbsService {

	public CommentsService(Context ctx, Command command) {
		super(ctx, command);
	}

	@Override
	public void run() {
		HttpData response = new HttpData();
		// Keys are exact Hashtable lookups, so each value must be added with the same spelling,
		// for example "contentid".
		BaseParam param = (BaseParam) this.cmd.param;
		try {
			response = RequestManager.commentRequest(param.command,
					Config.APP_ID, param.getParam("apptype"), param.getParam("contentid"),
					param.getParam("start"), param.getParam("count"));
			CommentsAnalysis commentsAnalysis = new CommentsAnalysis();
			Analysis.parser(commentsAnalysis, response.getByteArray());
			this.cmd.resData = commentsAnalysis
					.getComments();
			this.cmd.isSuccess = 1;

			FileManager.log(param.command + "响应报文："
					+ new String(response.getByteArray(), "utf-8"));
		} catch (ClientProtocolException e) {
			this.cmd.isSuccess = 0;
			// On failure resData holds a String instead of the comment list, so listeners must
			// check isSuccess before casting it.
			this.cmd.resData = "网络连接异常";
		} catch (IOException e) {
			this.cmd.isSuccess = 0;
			this.cmd.resData = "网络连接异常";
		} catch (NetWorkException e) {
			this.cmd.isSuccess = 0;
			this.cmd.resData = "网络连接异常";
		}
		this.cmd.onCommandResult();
	}

}
