/*
 * Sends one advice request: the command, the app id and the "apptype" and "content" values from
 * the command's BaseParam go to RequestManager.adviceRequest. The reply is parsed into a new Base
 * bean, which becomes resData with isSuccess 1, and then the raw reply is logged as UTF-8. A
 * caught protocol, I/O or network exception instead leaves isSuccess 0 and a fixed error string.
 * onCommandResult runs after either path.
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

public class AdviceService extends AbsService{

	public AdviceService(Context ctx, Command command) {
		super(ctx, command);
	}

	@Override
	public void run()
	{
		HttpData response = new HttpData();
		// The cast is outside the try, so cmd.param must be a BaseParam.
		BaseParam param = ((BaseParam) this.cmd.param);

		try
		{
			response = RequestManager.adviceRequest(param.command, Config.APP_ID, param.getParam("apptype"),param.getParam("content"));

			BaseHandler handler = new BaseHandler(new Base());

			Analysis.parser(handler, response.getByteArray());

			this.cmd.resData = handler.getBean();
			this.cmd.isSuccess = 1;
			FileManager.log(param.command + "响应报文：" + new String(response.getByteArray(), "utf-8"));
		}
		catch (ClientProtocolException e)
		{
			// ClientProtocolException is an IOException subclass, so its catch must come before
			// the IOException one or the code will not compile.
			this.cmd.isSuccess = 0;
			this.cmd.resData = "网络连接异常";
		}
		catch (IOException e)
		{
			this.cmd.isSuccess = 0;
			this.cmd.resData = "网络连接异常";
		}
		catch (NetWorkException e) {
			this.cmd.isSuccess = 0;
			this.cmd.resData = "网络连接异常";
		}
		this.cmd.onCommandResult();
	
	}

}
