/*
 * Shows the text in MainApplication.NewsTxt with an open and a close button, and is also the
 * screen that the app's status-bar notification opens. Open starts WelcomeActivity only when
 * MainApplication.isRun is false; otherwise this screen just finishes. Both buttons then call
 * showNotify(false) to cancel the notification with id 1, and then finish. showNotify builds a
 * notification whose tap intent targets this activity, and either posts it or cancels it under id
 * 1.
 */
package com.seldenia.mmhatchforimg6486;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 说明：应用通知栏点击后的推出界面
 */
public class AppInfoNotifyActivity extends Activity {

    /** 打开应用按钮 */
    private Button btnOpen;
    /** 关闭应用按钮 */
    private Button btnClose;

    /** 通知内容 */
    private TextView txtViewContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appinfo);
        btnOpen = (Button) findViewById(R.id.btnOpen);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!MainApplication.isRun) {
                    Intent intent = new Intent();
                    intent.setClass(AppInfoNotifyActivity.this,
                            WelcomeActivity.class);
                    startActivity(intent);
                }
                showNotify(false);
                finish();
            }
        });

        btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNotify(false);
                finish();
            }
        });

        txtViewContent = (TextView) findViewById(R.id.txtViewContent);
        // The leading spaces indent the first line of the news text.
        txtViewContent.setText("        " + MainApplication.NewsTxt);
    }

    /**
     * 通知栏通知
     */
    private void showNotify(Boolean isShow) {
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        CharSequence tickerText = getResources().getString(R.string.app_name);
        long when = System.currentTimeMillis();
        final Notification notification = new Notification(R.drawable.about_icon, tickerText, when);
        CharSequence contentTitle = getResources().getString(R.string.app_name);
        CharSequence contentText = MainApplication.NewsTxt;
        Intent intent = new Intent(this, AppInfoNotifyActivity.class);
        // Request code 0 and flags 0; tapping the notification starts this activity again.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        notification.setLatestEventInfo(this, contentTitle, contentText,
                contentIntent);
        // Id 1 ties notify and cancel together, so any code that posts this notification must use
        // id 1 for this cancel to remove it.
        if (isShow) {
            notificationManager.notify(1, notification);
        } else {
            notificationManager.cancel(1);
        }
    }
}
