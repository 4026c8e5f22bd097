/*
 * Background poller for app news. Each start reschedules a timer task that posts message 1 to
 * mHandler, which queues a CMD_SIMPLE_APP_INFO command on the Controller. The result returns
 * through onCommandResult to the same handler; on success it saves MainApplication.NewsId to the
 * "SP" preferences and shows a notification if MainApplication.isNotify is set. The news id is
 * loaded from preferences in onCreate and saved back in onDestroy, which also cancels the timer
 * and the notification.
 */
package com.seldenia.mmhatchforimg6486;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.control.Command;
import com.seldenia.mmhatchforimg6486.net.control.Controller;
import com.seldenia.mmhatchforimg6486.net.listener.ServiceListener;
import com.seldenia.mmhatchforimg6486.net.param.ContentsParam;

import java.util.Timer;
import java.util.TimerTask;

public class NotifyService extends Service implements ServiceListener {

	/**
	 * One Timer per service instance. Once onDestroy cancels it, it cannot be scheduled again, but
	 * a restarted service gets a new one.
	 */
	private Timer timer = new Timer();

	private TimerTask task;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences settings = getSharedPreferences("SP", MODE_PRIVATE);
		MainApplication.NewsId = settings
				.getString("newsid", "");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service runs only through startService.
		return null;
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled first so no poll fires during teardown; showNotify(false) then
		// removes the notification.
		timer.cancel();
		showNotify(false);
		SharedPreferences settings = getSharedPreferences("SP", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("newsid", MainApplication.NewsId);
		editor.commit();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A new start replaces the running poll, so one poll runs per cycle.
		if (task != null)
			task.cancel();
		task = new TimerTask() {
			@Override
			public void run() {
				// The timer thread only posts a message; the request and all preference work run
				// on the handler's thread.
				mHandler.sendEmptyMessage(1);
			}
		};
		// first run after APP_TASK_TIME seconds, then every APP_CYCLE_TIME seconds
		timer.schedule(task, Config.APP_TASK_TIME * 1000,
				Config.APP_CYCLE_TIME * 1000);
		super.onStart(intent, startId);
	}

	@Override
	public void onCommandResult(Command command) {
		Message msg = new Message();
		msg.what = command.cmdKey;
		msg.arg1 = command.isSuccess;
		msg.obj = command.resData;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				SharedPreferences settings = getSharedPreferences("SP",
						MODE_PRIVATE);
				MainApplication.NewsId = settings.getString(
						"newsid", "");
				Command command = new Command(Command.CMD_SIMPLE_APP_INFO, NotifyService.this);
				ContentsParam param = new ContentsParam();
				command.param = param;
				Controller.getInstance().addCommand(command);
			} else if (msg.what == Command.CMD_SIMPLE_APP_INFO) {
				if (msg.arg1 == 1) {
					// Only a non-empty NewsId is written, so an empty value never overwrites a
					// stored one.
					if (MainApplication.NewsId != null && !"".equals(MainApplication.NewsId)) {
						SharedPreferences settings = getSharedPreferences(
								"SP", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("newsid",
								MainApplication.NewsId);
						editor.commit();
					}
					// This checks MainApplication's in-memory isNotify flag, not the "isNotify"
					// preference that decides whether the service runs.
					if (MainApplication.isNotify)
						showNotify(true);
				}
			}
		};
	};

	/**
	 * Builds the notification either way. isShow true posts it under id 1 and false cancels that
	 * id. Tapping it opens AppInfoNotifyActivity. FLAG_UPDATE_CURRENT refreshes an existing
	 * pending intent, and FLAG_AUTO_CANCEL removes the notification after the tap.
	 */
	private void showNotify(Boolean isShow) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		String tickerText = this.getResources().getString(R.string.app_name);

		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.about_icon,
				tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = this.getResources().getString(
				R.string.app_name);
		CharSequence contentText = MainApplication.NewsTxt;
		Intent notificationIntent = new Intent(this, AppInfoNotifyActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);
		final int NOTIFICATION_ID = 1;
		if (isShow)
			mNotificationManager.notify(NOTIFICATION_ID, notification);
		else
			mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
