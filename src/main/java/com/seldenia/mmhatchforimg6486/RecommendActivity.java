/*
 * Lets the user send the configured app recommendation text as an SMS to a typed or picked phone
 * number. init fills the message box from Config.appInfo when a recommendation is set. onAdd opens
 * the contact picker with request code 111, and onActivityResult writes the chosen number back
 * into the phone field. onSend checks both fields and validates the number with isValid, then
 * sends through SmsManager and closes the screen once sending returns without an exception.
 */
package com.seldenia.mmhatchforimg6486;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.mmhatchforimg6486.config.Config;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * @description app分享界面
 */
@SuppressLint("NewApi")
public class RecommendActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		init();
	}
	
	/**
	 * 设置界面title
	 */
	private void init(){
		((TextView)findViewById(R.id.title_str)).setText("推荐");
		
		findViewById(R.id.title_act).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecommendActivity.this.finish();
			}
		});
		
		Log.e("info", "recomment content="+Config.appInfo.getAppRecommend());
		if(Config.appInfo.getAppRecommend() != null){
			((EditText)findViewById(R.id.recommend_text)).setText(Config.appInfo.getAppRecommend());
		}
	}
	
	/**
	 * 跳转到手机联系人页面进行选择
	 */
	public void onAdd(View v){
		 Intent intent = new Intent(); 
		 intent.setAction(Intent.ACTION_PICK);
		            intent.setData(Uri.parse("content://contacts/phones"));
		 startActivityForResult(intent, 111);
	}
	
	/**
	 * @description 发送短信
	 */
	public void onSend(View v){
		String phone = ((EditText)findViewById(R.id.input_phonenum)).getText().toString();
		String content = ((EditText)findViewById(R.id.recommend_text)).getText().toString();
		if(!"".equals(phone) && !"".equals(content)){
			if(!isValid(phone)){
				Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			SmsManager smsManager = SmsManager.getDefault();
			try {
				// Text of 70 characters or fewer is sent as one message; longer text is split by
				// divideMessage, and each part is sent in order to the same number.
				if(content.length() <= 70){
					smsManager.sendTextMessage(phone, null, content, null, null);
				}else{
					ArrayList<String> list = smsManager.divideMessage(content); 
					for(String msg : list){
						smsManager.sendTextMessage(phone, null, msg, null, null);
					}
				}
			} catch (Exception ex) {
				// Any exception from sending stops here with a toast and leaves the screen open;
				// parts already sent are not recalled.
				Toast.makeText(this, "短信发送失败", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Toast.makeText(this, "短信发送完成", Toast.LENGTH_SHORT).show();
			this.finish();
		}else{
			Toast.makeText(this, "请输入收件人或你的推荐信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * @description 判断手机号是否有效
	 */
	private boolean isValid(String phone) {
		if(phone != null){
			// A +86 prefix is stripped with no length check on the rest, so "+8612345" reaches the
			// digit test as "12345" and passes. Without the prefix the input must be exactly 11
			// characters, so "1380013800" (10 characters) fails. Whatever remains must be all
			// digits.
			if(phone.startsWith("+86")){
				phone = phone.substring(3);
			}else if(phone.length() != 11){
				return false;
			}
		}
		return Pattern.compile("\\d+").matcher(phone).matches();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only results from onAdd's picker (code 111) are handled; the second projected column,
		// number, is read from the first row.
		if(requestCode == 111 && data != null){
			Uri uri = data.getData();
			String[] contacts = new String[] { "name", "number" };
			Cursor cursor =getContentResolver().query(uri,
					contacts, null, null, null);
			if (cursor.moveToFirst()) {
				String phone = cursor.getString(1);
				((EditText)findViewById(R.id.input_phonenum)).setText(phone);
			}
			cursor.close();
		}
	}

}
