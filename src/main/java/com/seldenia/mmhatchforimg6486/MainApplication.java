/*
 * Process-wide static state read and written by the activities and NotifyService: app info, latest
 * news id and text, and flags.
 */
package com.seldenia.mmhatchforimg6486;

import android.app.Application;

import com.seldenia.mmhatchforimg6486.bean.AppInfo;

public class MainApplication extends Application {

	public static AppInfo appInfo = new AppInfo();

	public static String NewsId = "";

	public static String NewsTxt = "";

	public static Boolean isNotify = false;

	public static Boolean isRun = false;

}
