/*
 * Builds a centred dialog without a title from the dialog layout and shows it as soon as it is
 * constructed, so the chainable setters, which look their views up in that layout, can find them
 * once construction returns.
 */
package com.seldenia.mmhatchforimg6486.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.seldenia.mmhatchforimg6486.R;

public class AlertDialog extends Dialog {

	/**
	 * show runs onCreate at once on first display; an exception from it is swallowed, so
	 * construction itself does not fail.
	 */
	public AlertDialog(Context context) {
		super(context);
		try {
			this.show();
		} catch (Exception e) {
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 设置主界面
		this.setContentView(R.layout.dialog);
		
		// With CENTER gravity, x and y are offsets from the centre, so zeroing them keeps the
		// dialog exactly in the middle of the screen.
		Window window = this.getWindow();
		
		// 背景设置
		window.setBackgroundDrawableResource(R.drawable.transparent);
		
		// 居中显示
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
	}
	
	/**
	 * 设置提示信息
	 */
	public AlertDialog setMessage(String msg) {
		TextView msgView = (TextView)findViewById(R.id.dialog_msg);
		msgView.setText(msg);
		return this;
	}
	
	/**
	 * 设置确定按钮
	 */
	public AlertDialog setPositiveBtn(String txt, View.OnClickListener listener) {
		Button positiveBtn = (Button)findViewById(R.id.dialog_positive);
		positiveBtn.setText(txt);
		positiveBtn.setOnClickListener(listener);
		return this;
	}
	
	/**
	 * 设置取消按钮
	 */
	public AlertDialog setNegativeBtn(View.OnClickListener listener) {
		Button negativeBtn = (Button)findViewById(R.id.dialog_negative);
		negativeBtn.setOnClickListener(listener);
		return this;
	}
}
