/*
 * Dispatches Command objects to background service tasks on one shared thread pool. getInstance
 * creates the singleton on first call, and executeComCmd picks the service class from cmdKey and
 * submits it. mContext is handed to each service as it stands at dispatch, which is null until
 * setmContext is called. Keys with no matching branch, and objects that are not Commands, are
 * dropped without error.
 */
package com.seldenia.mmhatchforimg6486.net.control;

import android.content.Context;

import com.seldenia.mmhatchforimg6486.net.service.AdviceService;
import com.seldenia.mmhatchforimg6486.net.service.AppInfoService;
import com.seldenia.mmhatchforimg6486.net.service.CommentsService;
import com.seldenia.mmhatchforimg6486.net.service.CommitCommentService;
import com.seldenia.mmhatchforimg6486.net.service.ContentsService;
import com.seldenia.mmhatchforimg6486.net.service.SimpleAppInfoService;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Controller
{
	private static final int POOL_CORE_SIZE = 2;
	private static final int POOL_MAX_SIZE = 6;

	private Context mContext;

	private ThreadPoolExecutor exe = null;

	private static Controller controller = null;

	private Controller()
	{
		// 2 core and 6 maximum threads with a 2-slot queue: tasks 1 and 2 get core threads, 3 and
		// 4 wait, 5 to 8 get new threads, and with DiscardPolicy a 9th concurrent command is
		// dropped without error and its service never runs.
		exe = new ThreadPoolExecutor(POOL_CORE_SIZE, POOL_MAX_SIZE, 30,
				TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2),
				new ThreadPoolExecutor.DiscardPolicy());
	}

	public Context getmContext()
	{
		return mContext;
	}

	public void setmContext(Context mContext)
	{
		this.mContext = mContext;
	}

	public static Controller getInstance()
	{
		if ( null == controller )
			controller = new Controller();

		return controller;
	}

	public void addCommand(Object cmd)
	{
		if ( cmd instanceof Command )
			executeComCmd((Command) cmd);

	}

	private void executeComCmd(Command comCmd)
	{
		// 应用列表
		if ( comCmd.cmdKey == Command.CMD_APP_INFO )
		{
			AppInfoService appInfoService = new AppInfoService(mContext,
					comCmd); // 每个请求服务都请注意 service的继承情况，正确选择要运行的service
			exe.execute(appInfoService);
		}
		// 应用内容
		else if ( comCmd.cmdKey == Command.CMD_CONTENTS_INFO )
		{
			ContentsService contentsService = new ContentsService(mContext,
					comCmd);
			exe.execute(contentsService);
		}
		// 提交评论、顶、踩
		else if ( (comCmd.cmdKey == Command.CMD_COMMIT_COMMENT || comCmd.cmdKey == Command.CMD_COMMIT_TOP || comCmd.cmdKey == Command.CMD_COMMIT_DOWN) )
		{
			CommitCommentService commitCommentService = new CommitCommentService(
					mContext, comCmd);
			exe.execute(commitCommentService);
		}
		// 意见建议
		else if ( comCmd.cmdKey == Command.CMD_COMMIT_ADVICE )
		{
			AdviceService adviceService = new AdviceService(mContext, comCmd);
			exe.execute(adviceService);
		}
		// 获取评论
		else if ( (comCmd.cmdKey == Command.CMD_COMMENTS_INFO || comCmd.cmdKey == Command.CMD_COMMENTS_INFO2) )
		{
			CommentsService commentsService = new CommentsService(mContext,
					comCmd);
			exe.execute(commentsService);
		}
		else if ( comCmd.cmdKey == Command.CMD_SIMPLE_APP_INFO )
		{
			SimpleAppInfoService simpleAppService = new SimpleAppInfoService(mContext,
					comCmd);
			exe.execute(simpleAppService);
		}
	}
}
