/*
 * Shows the about screen: sets the title text, finishes when the title action view is tapped, and
 * fills the app-name view and the about text, the latter finally with the author from
 * MainApplication.appInfo.
 */
package com.seldenia.mmhatchforimg6486;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 说明：关于界面类
 */
public class AboutActivity extends BaseActivity {
    /** 应用名称 */
    private TextView txtView_appName;

    /** 关于说明 */
    private TextView txtView_about;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        TextView title = (TextView) findViewById(R.id.title_str);
        title.setText("关于");
        TextView about = (TextView) findViewById(R.id.about);
		about.setText(getString(R.string.about, "1.0.0"));
        findViewById(R.id.title_act).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtView_appName = (TextView) findViewById(R.id.txtView_appName);
        String versionName = "1.0.0";
        if (versionName.length() > 3) {
            txtView_appName.setText(getString(R.string.app_name));
        } else {
            txtView_appName.setText(getString(R.string.app_name));
        }
        // This is the same R.id.about view filled above, so the text set next replaces the
        // formatted R.string.about text; MainApplication.appInfo must be non-null by this point.
        txtView_about = (TextView) findViewById(R.id.about);
        txtView_about.setText("应用制作人："+MainApplication.appInfo.getAuthor()+"\n平台支撑商：示例平台服务商\n商务合作邮箱：service@mail.example");
    }
    
}
