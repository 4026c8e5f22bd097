/*
 * Settings screen. A toggle stores the "isNotify" preference in "SP" and starts or stops
 * NotifyService to match. onItemClick routes taps on setting rows to other screens or to an update
 * prompt built from Config.appInfo. The recommend row is hidden whenever Config.mPaycode is
 * non-empty.
 */
package com.seldenia.mmhatchforimg6486;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.ui.view.AlertDialog;
import com.seldenia.mmhatchforimg6486.util.Util;

public class MoreSettingActivity extends BaseActivity {

	private ToggleButton appinfo_toggle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting);
		TextView title_str = (TextView) this.findViewById(R.id.title_str);
		title_str.setText("更多设置");
		View act = this.findViewById(R.id.title_act);
		act.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		appinfo_toggle = (ToggleButton)findViewById(R.id.appinfo_toggle);
		
		SharedPreferences settings  = getSharedPreferences("SP", MODE_PRIVATE);
		// The default of true matches MainActivity's read, so notifications stay on until the user
		// turns them off.
		Boolean isNotify = Boolean.valueOf(settings.getBoolean("isNotify", true));
		
		appinfo_toggle.setChecked(isNotify);
	
		appinfo_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Setting the state it already has does not fire this listener again, because
				// CompoundButton ignores an unchanged value.
				appinfo_toggle.setChecked(isChecked);
				
				SharedPreferences settings  = getSharedPreferences("SP", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("isNotify", isChecked);
				// commit writes synchronously, so the preference is stored before the service is
				// started or stopped.
				editor.commit();
				
				Intent mIntent=new Intent();
				mIntent.setClass(MoreSettingActivity.this, NotifyService.class);
				if(isChecked)
					startService(mIntent);
				else
					stopService(mIntent);
					
			}
		});
		
		if(!"".equals(Config.mPaycode))findViewById(R.id.setting_item_recommend).setVisibility(View.GONE);
	}

	/**
	 * Dispatches on the tapped view's id; the View parameter lets it be bound as a layout onClick
	 * handler. Ids not listed do nothing.
	 */
	public void onItemClick(View v) {
		switch (v.getId()) {
		case R.id.setting_item_recommend:
			Intent recommend = new Intent(this, RecommendActivity.class);
			startActivity(recommend);
			break;
		case R.id.setting_item_update:
			// A prompt appears only when getClientIsUpdate is "1". If getClientIsForce is also "1"
			// the text is generic; otherwise it names the new version. Both variants offer the
			// same two buttons.
			if ("1".equals(Config.appInfo.getClientIsUpdate())) {
				String message;
				if ("1".equals(Config.appInfo.getClientIsForce()))
					message = "亲，有最新的软件包，开始更新吧。";
				else
					message = "发现新版本" + Config.appInfo.getClientVersion() + "，请更新";
				final AlertDialog dialog = new AlertDialog(this);
				dialog.setMessage(message)
				.setPositiveBtn("更新", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// When no download URL is set, a toast is shown instead of opening
								// a link.
								if (Config.appInfo.getClientDownLoadUrl() != null) {
									Util.openUrl(MoreSettingActivity.this,
											Config.appInfo.getClientDownLoadUrl());
								} else {
									Toast.makeText(MoreSettingActivity.this,
											"下载地址错误", Toast.LENGTH_SHORT).show();
								}
							}

						}).setNegativeBtn(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}

						}).show();
			} else {
				Toast.makeText(this, "当前已是最新版本。", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.setting_item_market:
			Intent market = new Intent(this, MarketActivity.class);
			startActivity(market);
			break;
		case R.id.setting_item_guide:
			Intent guide = new Intent(this, TutorialsActivity.class);
			guide.putExtra("from_help", true);
			startActivity(guide);
			break;
		case R.id.setting_item_suggest:
			Intent opinion = new Intent(this, OpinionActivity.class);
			startActivity(opinion);
			break;
		case R.id.setting_item_about:
			Intent about = new Intent(this, AboutActivity.class);
			startActivity(about);
			break;
		case R.id.setting_item_statement:
			Intent statement = new Intent(this, StatementActivty.class);
			startActivity(statement);
		}
	}
}
