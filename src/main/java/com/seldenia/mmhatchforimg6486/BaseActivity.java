/*
 * Shared base for the app's screens. onSaveInstanceState stores Config.APP_ID and Config.appInfo.
 * When the activity is recreated from that state, onCreate reads them back and recomputes Config's
 * UA, application context and screen metrics, so the static Config fields are refilled. It also
 * provides a progress dialog pair (showProgress and dismiss), a menu-key popup that opens other
 * screens and then calls the onMenuClick hook, and an exit confirmation. Other helpers are a
 * download routine running on one static thread pool, and MobileAgent calls on resume and pause.
 */
package com.seldenia.mmhatchforimg6486;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.seldenia.mmhatchforimg6486.bean.AppInfo;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.down.DownLoad;
import com.seldenia.mmhatchforimg6486.net.down.DownParam;
import com.seldenia.mmhatchforimg6486.net.down.DownloadCompleteListener;
import com.seldenia.mmhatchforimg6486.ui.view.PopupMenuWindows;
import com.seldenia.mmhatchforimg6486.util.FileManager;
import com.seldenia.mmhatchforimg6486.util.Util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @Title: 父类界面，所有界面继承于父类
 */
public class BaseActivity extends Activity {
    /**
     * Dialog opened by showProgress; null when none is showing.
     */
    private ProgressDialog progress;
   
    
    protected boolean showMenu;    // 是否显示子菜单
    /**
     * Static, so every subclass shares one pool; it is created on the first download request.
     */
    private static ThreadPoolExecutor executor;         // 线程池
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses that call setContentView again replace this layout.
        setContentView(R.layout.main);
        
        // Only on recreation; on a fresh start Config is left as it already is.
        if(savedInstanceState != null) {
            // APP_ID was stored with putSerializable as a boxed Integer, which getInt reads back;
            // an absent key gives 0.
            Config.APP_ID = savedInstanceState.getInt("appid");
            Config.appInfo = (AppInfo)savedInstanceState.getSerializable("appinfo");
            
            if (Util.isOMSSystem()) {
                Config.UA = "oms";
            } else {
                Config.UA = "android";
            }
            
            Config.sAppContext = getApplicationContext();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // getMetrics fills the resources' DisplayMetrics object in place, which is then read
            // for height, width and density.
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            
            Config.screenHeight = dm.heightPixels;
            Config.screenWidth = dm.widthPixels;
            Config.density = dm.density;
            Log.e("info", "Config.density=="+Config.density);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putSerializable("appid", Config.APP_ID);
        outState.putSerializable("appinfo", Config.appInfo);
    }
    
    protected void showProgress(String title, String msg) {        
        // Indeterminate and not cancelable, so it stays up until dismiss is called.
        progress = ProgressDialog.show(this, title, msg, true, false);        
    }

    protected void dismiss()
    {
        if (progress != null)
        {
            progress.dismiss();
        }
        // Cleared so that a second dismiss does nothing.
        progress = null;
    }
    
    /**
     * Called after each popup menu entry, after any navigation below; subclasses override it, for
     * example to act on the update entry that the base leaves alone.
     */
    protected void onMenuClick(String menu) {              
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The menu key opens the popup only when showMenu is set. result stays false in that branch,
        // so false is returned even though the key was handled.
        if (keyCode == KeyEvent.KEYCODE_MENU && showMenu) {
            PopupMenuWindows window = new PopupMenuWindows(this);
            window.onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entries are matched by their shown text against string resources, so menu
                    // labels and these resources must stay equal.
                    String text = ((TextView)v).getText().toString();
                    if (text.equals(BaseActivity.this.getString(R.string.menu_update))) {
                        // 更新菜单不在此处处理
                    } else if (text.equals(BaseActivity.this.getString(R.string.menu_recommand))) {
                       startActivity(new Intent(BaseActivity.this, RecommendActivity.class));
                    } else if (text.equals(BaseActivity.this.getString(R.string.menu_more))) {
                        startActivity(new Intent(BaseActivity.this, MoreSettingActivity.class));
                    } else if (text.equals(BaseActivity.this.getString(R.string.menu_exit))) {
                        exit();
                    } else if (text.equals(BaseActivity.this.getString(R.string.menu_about))) {
                        startActivity(new Intent(BaseActivity.this, AboutActivity.class));
                    } else if (text.equals(BaseActivity.this.getString(R.string.menu_hotApp))) {
                        startActivity(new Intent(BaseActivity.this, MarketActivity.class));
                    }else if (text.equals(BaseActivity.this.getString(R.string.menu_suggest))) {
                        startActivity(new Intent(BaseActivity.this, OpinionActivity.class));
                    }
                    BaseActivity.this.onMenuClick(text);
                }
            };
            // Shown at the bottom of the window, using the title bar view to find the parent
            // window.
            window.showAtLocation((View) findViewById(R.id.title_bar), Gravity.BOTTOM, 0, 0);
            window.update();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 退出
     */
    protected void exit() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("退出");
        alert.setMessage("确定退出吗？");
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // MainActivity clears isRun and finishes; any other screen instead starts
                // MainActivity with an exit=true extra and stays open itself.
                if (BaseActivity.this instanceof MainActivity) {
                    MainApplication.isRun = false;
                    finish();
                } else {
                    Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                    intent.putExtra("exit", true);
                    startActivity(intent);
                }
            }
        });
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    /**
     * 下载应用
     */
    protected void downLoad(Context context, String fileName, final String downUrl, DownloadCompleteListener listener) {
        // A null or empty URL only shows an error dialog, whose buttons both just dismiss it.
        if (downUrl == null || "".equals(downUrl)) {
            AlertDialog.Builder ad = new AlertDialog.Builder(context);
            ad.setMessage("下载地址错误");
            ad.setTitle("提示");
            ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ad.create().show();
        } else {
            DownParam downParam = new DownParam();
            downParam.setFileName(fileName == null ? "" : fileName);
            // The size passed is the fixed value 100000.
            downParam.setFileSize(100000);
            
            // The download goes to FileManager.DOWN_LOAD_DIR, and DownLoad is given a .tmp suffix.
            final DownLoad down = new DownLoad(context, downParam, FileManager.DOWN_LOAD_DIR, ".tmp");
            down.setDownloadCompleteListener(listener);
            // Pool with 2 core threads, at most 3 threads, extra threads ending after 30 s idle,
            // and a queue of 2. With DiscardPolicy, a sixth concurrent request (3 running, 2
            // queued) is dropped silently and its download never runs.
            if (executor == null) {
                executor = new ThreadPoolExecutor(2, 3, 30,
                        TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2),
                        new ThreadPoolExecutor.DiscardPolicy());
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread; the listener was set before queuing, so it is in
                    // place when the download runs.
                    down.download(downUrl);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, so MobileAgent sees every resume and pause of each subclass.
        MobileAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobileAgent.onPause(this);
    }
}
