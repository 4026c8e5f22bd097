/*
 * Collects an email address and feedback text, submits the text as an "advice" command through the
 * shared Controller, and reports the outcome. onSendComment checks both fields before
 * submitOpinion queues the command with this activity as its listener. The Controller later calls
 * onCommandResult, which repackages the command's result into a Message for mHandler. The handler
 * shows a toast and closes the screen on success; otherwise it shows the server's description or
 * an error string.
 */
package com.seldenia.mmhatchforimg6486;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.mmhatchforimg6486.bean.Base;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.control.Command;
import com.seldenia.mmhatchforimg6486.net.control.Controller;
import com.seldenia.mmhatchforimg6486.net.listener.ServiceListener;
import com.seldenia.mmhatchforimg6486.net.param.BaseParam;

/**
 * @fileName OpinionActivity.java
 * @description 意见反馈界面
 */
public class OpinionActivity extends BaseActivity implements ServiceListener {

	/**
	 * Reads arg1 as a success flag: 1 means obj holds a Base response, and any other value means
	 * obj holds an error string to show directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Base data = (Base) msg.obj;
				if (data.isSuccess()) {
					Toast.makeText(OpinionActivity.this, "提交意见成功！", Toast.LENGTH_SHORT).show();
					OpinionActivity.this.finish();
				} else {
					Toast.makeText(OpinionActivity.this, data.getDesc(), Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(OpinionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}

	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion);

		findViewById(R.id.title_act).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpinionActivity.this.finish();
			}
		});
		
		((TextView)findViewById(R.id.title_str)).setText("意见反馈");
		
		
	}
	


	public void onSendComment(View v) {
		String email = ((EditText) findViewById(R.id.email)).getText().toString();
		String comment = ((EditText) findViewById(R.id.comment_text)).getText().toString();
		// Both fields must be non-empty, but only the comment text and the app type go into the
		// request.
		if (!"".equals(email) && !"".equals(comment)) {
			submitOpinion(comment);
		} else {
			Toast.makeText(this, "请输入邮箱地址或你的宝贵意见", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void submitOpinion(String content) {
		Command cmd = new Command(Command.CMD_COMMIT_ADVICE,this);
		BaseParam param = new BaseParam();
		param.command = "advice";
		param.addParam("content", content);
		param.addParam("apptype",Config.appInfo.getAppType());
		cmd.param = param;
		Controller.getInstance().addCommand(cmd);
	}

	/**
	 * Copies the command key, success flag and response data into a Message so mHandler can handle
	 * them; the handler reads only arg1 and obj.
	 */
	@Override
	public void onCommandResult(Command cmd) {
		Message msg = new Message();
		msg.what = cmd.cmdKey;
		msg.arg1 = cmd.isSuccess;
		msg.obj = cmd.resData;
		mHandler.sendMessage(msg);
	}

	
}
