package com.seldenia.mmhatchforimg6486.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in the "SP" preferences file, the same file MoreSettingActivity and NotifyService use.
 */
public class SharedPreUtil {
	private static final String SP_NAME = "SP";
	private static final String KEY_PURCHASE = "isPurchase";//是否已购买
	private static final String KEY_TUTORIALS = "isShowTutorials";//引导页是否已显示

	private static SharedPreferences getSP(Context context){
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * False until a paid billing result has been saved.
	 */
	public static boolean getPurchaseflag(Context context){
		return getSP(context).getBoolean(KEY_PURCHASE, false);
	}

	public static void setPurchaseflag(Context context, boolean isPurchase){
		getSP(context).edit().putBoolean(KEY_PURCHASE, isPurchase).commit();
	}

	/**
	 * True once the tutorials have been shown, so later starts skip them.
	 */
	public static boolean isShowTutorials(Context context){
		return getSP(context).getBoolean(KEY_TUTORIALS, false);
	}

	public static void saveShowTutorials(Context context, boolean isShow){
		getSP(context).edit().putBoolean(KEY_TUTORIALS, isShow).commit();
	}
}
