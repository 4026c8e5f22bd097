/*
 * Full-width popup menu built from the popup_menu layout that closes on the menu key and, for each
 * item tapped, passes the tapped view to the public onClick listener and then dismisses itself.
 * onClick must be assigned before any item is tapped, as it is called without a null check. When
 * Config.mPaycode is not empty the recommend item is hidden and the suggest item shown.
 */
package com.seldenia.mmhatchforimg6486.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.seldenia.mmhatchforimg6486.R;
import com.seldenia.mmhatchforimg6486.config.Config;

/**
 * 全局窗口Menu对象处理
 */
public class PopupMenuWindows extends PopupWindow {

	public android.view.View.OnClickListener onClick;

	public PopupMenuWindows(Context context) {
		super(context);
		View view = View.inflate(context, R.layout.popup_menu, null);
		// Focusable in touch mode so the content view can hold focus and get key events, which is
		// how the menu key reaches the listener; returning false leaves every key unconsumed.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 按下菜单键时关闭
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_MENU) {
					dismiss();
				}
				return false;
			}
		});
		setContentView(view);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景设置透明，下面为设置窗口弹出动画
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); // 设置宽高
		setAnimationStyle(R.style.PopupMenu);
		// A focusable popup takes input focus from the window below it, so keys go to the popup
		// while it is open.
		setFocusable(true);
		setContentView(view);

		
		//隐藏Menu推荐、显示意见反馈
		if(!"".equals(Config.mPaycode)){
			view.findViewById(R.id.txt_recommand).setVisibility(View.GONE);
			view.findViewById(R.id.txt_suggest).setVisibility(View.VISIBLE);
		}
		
		// 代码设置监听
		view.findViewById(R.id.txt_about).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClick.onClick(v);
						dismiss();
					}
				});

		view.findViewById(R.id.txt_hotApp).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClick.onClick(v);
						dismiss();
					}
				});

		view.findViewById(R.id.txt_guide).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClick.onClick(v);
						dismiss();
					}
				});

		view.findViewById(R.id.txt_recommand).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClick.onClick(v);
						dismiss();
					}
				});

		view.findViewById(R.id.txt_exit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClick.onClick(v);
						dismiss();
					}
				});

		view.findViewById(R.id.txt_suggest).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClick.onClick(v);
						dismiss();
					}
				});
		
	}
}
