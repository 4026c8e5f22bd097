/*
 * Holds one request: cmdKey selects the service Controller runs, the public fields are open for
 * reading and writing, and onCommandResult passes the command itself to the listener when one is
 * set.
 */
package com.seldenia.mmhatchforimg6486.net.control;

import com.seldenia.mmhatchforimg6486.net.listener.ServiceListener;

public class Command
{

	public static final int CMD_APP_INFO = 1;
	public static final int CMD_CONTENTS_INFO = 2;
	public static final int CMD_COMMIT_ADVICE = 3;
	public static final int CMD_COMMIT_COMMENT = 4;
	public static final int CMD_COMMENTS_INFO = 5;
	public static final int CMD_SIMPLE_APP_INFO = 6;
	/**
	 * Controller groups 51 with 5 under CommentsService, and 52 and 53 with 4 under
	 * CommitCommentService.
	 */
	public static final int CMD_COMMENTS_INFO2 = 51;
	public static final int CMD_COMMIT_TOP = 52;
	public static final int CMD_COMMIT_DOWN = 53;

	public int cmdKey = 0;
	public String sign = null;
	public int isSuccess = 0;
	public Object param = null;

	public ServiceListener listener;
	public long id;

	public Command(int cmdKey, ServiceListener listener)
	{
		this.cmdKey = cmdKey;
		this.listener = listener;
		// The creation time in milliseconds, so two commands made in the same millisecond get the
		// same id.
		this.id = System.currentTimeMillis();
	}

	public void onCommandResult()
	{
		if ( listener != null )
			listener.onCommandResult(this);
	}

	public Object resData = null;

	public String stateCode = null;

	public boolean isWaiting = true;
	public boolean isCancel = false;

	public int waitingResId = -1;

	public int what = -1;

	public boolean isFlashCache = false;

	public boolean isSetAutoLogin = false;
}
