/*
 * Splash screen that fills the global Config with package, network, screen and billing values,
 * shows one cached welcome cover, and asks the Controller for app info. The result reaches
 * onCommandResult and is posted to the handler one second later. The handler then either offers an
 * update dialog, opens MainActivity or TutorialsActivity, or asks the user to turn on networking.
 * On success it downloads the server's covers into the welcome cache, which initParam lists on a
 * later start to pick a cover at random. finishOnStop and monitor tie the splash's lifetime to the
 * next screen covering it.
 */
package com.seldenia.mmhatchforimg6486;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.seldenia.mmhatchforimg6486.bean.AppInfo;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.apn.ApnUtil;
import com.seldenia.mmhatchforimg6486.net.control.AsyncImageLoader;
import com.seldenia.mmhatchforimg6486.net.control.Command;
import com.seldenia.mmhatchforimg6486.net.control.Controller;
import com.seldenia.mmhatchforimg6486.net.listener.ServiceListener;
import com.seldenia.mmhatchforimg6486.net.param.AppInfoParam;
import com.seldenia.mmhatchforimg6486.ui.view.AlertDialog;
import com.seldenia.mmhatchforimg6486.util.FileManager;
import com.seldenia.mmhatchforimg6486.util.ImageUtil;
import com.seldenia.mmhatchforimg6486.util.SharedPreUtil;
import com.seldenia.mmhatchforimg6486.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import payment.purchasesdk.OnPurchaseListener;
import payment.purchasesdk.Purchase;

public class WelcomeActivity extends BaseActivity implements ServiceListener,OnPurchaseListener{
	private ViewFlipper container;
	/**
	 * Set only on the paths that open the next screen, so that onStop closes the splash once that
	 * screen hides it.
	 */
	private boolean finishOnStop;
	/**
	 * Keeps the cover rotation thread looping and is cleared in onStop and onDestroy to end it.
	 */
	private boolean monitor=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		container=(ViewFlipper) findViewById(R.id.container);
		container.setInAnimation(AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.anim_right_in));
		container.setOutAnimation(AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.anim_right_out));
		initParam();
		
		initBilling();
	}

	private void initParam() {
		if(Util.isOMSSystem()){
			Config.UA="oms";
		}else{
			Config.UA="android";
		}
		try {
			Config.appPackName=getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
			ActivityInfo appInfo=getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA); 
			// Reads appid from this activity's own meta-data, not the application's, and expects
			// an Integer there.
			Config.APP_ID = (Integer) appInfo.metaData.get("appid");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Config.sAppContext=getApplicationContext();
		// The cache root is set up before WELCOME_CACHE_DIR is listed further down.
		FileManager.initCacheRoot();
		//判断网络
		WifiManager wifiManager=(WifiManager) getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi on, ISCMWAP is always cleared. Only with Wi-Fi off and ISANDROID set does
		// ApnUtil get to decide it.
		if(!wifiManager.isWifiEnabled()){
			
			if(Config.ISANDROID){
				//apn判断
				ApnUtil.getApn(this);
			}else{
				Config.ISCMWAP = false;
			}
		}else{
			Config.ISCMWAP = false;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The default display's metrics replace the resource metrics before the size and density
		// are stored.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Config.screenHeight = dm.heightPixels;
		Config.screenWidth = dm.widthPixels;
		Config.density = dm.density;
		Log.e("info", ">>>>>>>>screenWidth>>>>>>>>>>>"+Config.screenWidth+">>>>>>>>>>screenWidth>>>>>>>>>"+Config.screenHeight);
		Random r=new Random();
		// File.list returns null when the directory is missing or unreadable, hence the null
		// check.
		String[] covers=new File(FileManager.WELCOME_CACHE_DIR).list();
		if(covers!=null && covers.length>0){
			// With three cached files, nextInt(3) yields 0, 1 or 2, so one existing cover is shown
			// without rotation.
			startChangeWelcome(false,r.nextInt(covers.length),covers);
		}
		// The result comes back through onCommandResult, then to the handler under the same key.
		Command command=new Command(Command.CMD_APP_INFO,this);
		command.param=new AppInfoParam();
		Controller.getInstance().addCommand(command);
		
	}

	/**
	 * Built as a field in the activity, so it is bound to the main thread's looper and all UI work
	 * below runs there.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the user has left the splash, a late result opens nothing and shows nothing.
			if (isFinishing()) {
				return;
			}
			// Keys handled are the app info result, 10000 from onInitFinish for billing errors,
			// and 111 from the rotation thread.
			switch (msg.what) {
			case Command.CMD_APP_INFO:
				
				// arg1 carries cmd.isSuccess, where 1 marks a usable AppInfo in obj.
				if(msg.arg1==1){
					//appinfo请求结果
					Config.appInfo=(AppInfo) msg.obj;
					
					// Comparing against the literal "1" keeps this false rather than throwing when
					// the flag is null.
					if("1".equals(Config.appInfo.getClientIsUpdate())){
						//是否升级
						String message =null;
						if("1".equals(Config.appInfo.getClientIsForce())){
							//强制升级
							message = "亲，有最新的软件包，开始更新吧。";
						}else{
							message = "发现新版本"+Config.appInfo.getClientVersion()+"，请更新";
						}
						final AlertDialog dialog = new AlertDialog(WelcomeActivity.this);
						dialog.setMessage(message);
						dialog.setPositiveBtn("更新", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Without a download URL the dialog is already gone and only a
								// toast remains, so the user stays on the splash.
								if(Config.appInfo.getClientDownLoadUrl()!=null){
									Util.openUrl(WelcomeActivity.this, Config.appInfo.getClientDownLoadUrl());
								}else{
									Toast.makeText(WelcomeActivity.this, "下载地址错误", Toast.LENGTH_SHORT).show();
								}
								
							}});
						dialog.setNegativeBtn(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Declining a forced update closes the splash without opening any
								// other screen.
								if("1".equals(Config.appInfo.getClientIsForce())){
									finish();
								}else{
									if (Config.appInfo.isSuccess()) {
										// Setting finishOnStop lets onStop close this splash once the
										// next screen covers it.
										finishOnStop=true;
										// isShowTutorials turns true once TutorialsActivity has
										// run, so later starts go straight to MainActivity.
										if(SharedPreUtil.isShowTutorials(WelcomeActivity.this)){
											startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
										}else{
											startActivity(new Intent(WelcomeActivity.this,TutorialsActivity.class));
										}
										// Each cover URL is saved into WELCOME_CACHE_DIR, the same
										// folder initParam lists when the next splash starts.
										if(Config.appInfo.getCovers()!=null&& Config.appInfo.getCovers().size()>0){
											for(int i=0;i<Config.appInfo.getCovers().size();i++){
												AsyncImageLoader.ImageConfig config=new AsyncImageLoader.ImageConfig();
												config.savePath=FileManager.WELCOME_CACHE_DIR;
												AsyncImageLoader.instance().imageLoad(config, 0, Config.appInfo.getCovers().get(i), null, null);
											}
										}
									}else{
										// A failed app info response shows the server's
										// description and closes the splash.
										Toast.makeText(WelcomeActivity.this, Config.appInfo.getDesc(), Toast.LENGTH_SHORT).show();
										finish();
									}
								}
								
							}});
						dialog.show();
					}else{
						//无升级
						if (Config.appInfo.isSuccess()) {
							// Same routing as the non-forced decline path. finishOnStop lets onStop
							// close the splash later.
							finishOnStop=true;
							if(SharedPreUtil.isShowTutorials(WelcomeActivity.this)){
								startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
							}else{
								startActivity(new Intent(WelcomeActivity.this,TutorialsActivity.class));
							}
							if(Config.appInfo.getCovers()!=null&& Config.appInfo.getCovers().size()>0){
								for(int i=0;i<Config.appInfo.getCovers().size();i++){
									AsyncImageLoader.ImageConfig config=new AsyncImageLoader.ImageConfig();
									config.savePath=FileManager.WELCOME_CACHE_DIR;
									AsyncImageLoader.instance().imageLoad(config, 0, Config.appInfo.getCovers().get(i), null, null);
								}
							}
						}else{
							Toast.makeText(WelcomeActivity.this, Config.appInfo.getDesc(), Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				}else{
					// Any other arg1 value counts as a network failure. Errors while building the
					// dialog are swallowed, which leaves the splash open.
					try {
						new android.app.AlertDialog.Builder(WelcomeActivity.this).setTitle("提示").setMessage("此应用程序需要网络接入，请启动移动网络或无线网络下载数据。").setPositiveButton("设置", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Opens the wireless settings and closes the splash, so the user
								// must start the app again afterwards.
								startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
								
							}
						}).create().show();
					} catch (Exception e) {}
				}
				break;
			case 10000:
				//计费
				Toast.makeText(WelcomeActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 111:
				// Each message moves the ViewFlipper to its next child using the right-in and
				// right-out animations from onCreate.
				container.showNext();
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onCommandResult(Command cmd) {
		// Copies the command's key, success flag and data into a Message so the handler can act on
		// them by key.
		Message msg = new Message();
		msg.what=cmd.cmdKey;
		msg.arg1=cmd.isSuccess;
		msg.obj=cmd.resData;
		// The one-second delay keeps the splash on screen for a while after the result arrives.
		handler.sendMessageDelayed(msg, 1000);
	}
	private void initBilling() {
		// 一些基本参数设置
		// 注册计费回调
		try{
			Config.mPaycode=getResources().getString(R.string.pay_code);
			Config.APPID_BILLING=getResources().getString(R.string.app_no);
			Config.APPKEY=getResources().getString(R.string.app_key);
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Billing is set up only when the pay_code resource is non-empty.
		if(!"".equals(Config.mPaycode)){
			Config.purchase = Purchase.getInstance();
			try {
				// setAppInfo and init sit in separate try blocks, so init is still attempted when
				// setAppInfo throws.
				Config.purchase.setAppInfo(Config.APPID_BILLING, Config.APPKEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Config.purchase.init(WelcomeActivity.this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The stored purchase flag is loaded only when billing was set up.
			Config.isPurchase=SharedPreUtil.getPurchaseflag(this);
		}
	}
	/**
	 * With rotate true, all cached images are added and a thread flips them about every 3 s until
	 * monitor is false. With rotate false, only covers[index] is added.
	 */
	private void startChangeWelcome(boolean rotate,int index,String[] covers) {
		// This branch adds all cached images to the flipper so that message 111 can cycle through
		// them.
		if(rotate){
			for(int i=0;i<covers.length;i++){
				ImageView img=new ImageView(this);
				img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					img.setImageBitmap(ImageUtil.getCacheImage(FileManager.WELCOME_CACHE_DIR+covers[i]));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				container.addView(img);
			}
			new Thread(){
				@Override
				public void run() {
					// Each pass posts 111 after 100 ms and then sleeps 3 s, so one flip happens
					// about every 3 s while monitor holds.
					while(monitor){
						handler.sendEmptyMessageDelayed(111, 100);
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}
					}
				}
			}.start();
		}else{
			ImageView img=new ImageView(this);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				// index must lie within covers. initParam draws it with nextInt(covers.length).
				img.setImageBitmap(ImageUtil.getCacheImage(FileManager.WELCOME_CACHE_DIR+covers[index]));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			container.addView(img);
		}
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Without finishOnStop, for example behind a dialog from another app, the splash survives
		// being stopped.
		if(finishOnStop){
			monitor=false;
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing monitor here also ends the rotation loop when the activity is destroyed without
		// finishOnStop being set.
		monitor=false;
	}
	/***************************************************
	 * 以下是实现OnPurchaseListener者必须实现的方法
	 * ***********************************************
	 */
	@Override
	public void onAfterApply() {
		
	}
	@Override
	public void onAfterDownload() {		
	}
	@Override
	public void onBeforeApply() {
	}
	@Override
	public void onBeforeDownload() {		
	}
	@Override
	public void onBillingFinish(int arg0, HashMap arg1) {
	}
	@Override
	public void onInitFinish(int code) {
		// Any code other than 100 is reported. The reason text from Purchase goes to the handler
		// as message 10000 and is shown as a long toast.
		if(code != 100){
			Log.d("WelcomeActivity", "Init finish, status code = " + code);
			// obtainMessage binds the message to this handler, so sendToTarget delivers it on the
			// main thread.
			Message msg = handler.obtainMessage(10000);
			msg.obj = "计费初始化结果：" + Purchase.getReason(code);
			msg.sendToTarget();
		}
	}
	@Override
	public void onQueryFinish(int arg0, HashMap arg1) {
	}
}
