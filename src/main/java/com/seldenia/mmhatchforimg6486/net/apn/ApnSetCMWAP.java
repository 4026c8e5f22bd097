package com.seldenia.mmhatchforimg6486.net.apn;

import android.content.Context;

/**
 * Makes cmwap the phone's preferred APN.
 */
public class ApnSetCMWAP {

	/**
	 * Does nothing when cmwap is already in use on the mobile network; else picks the phone's
	 * cmwap row, or adds one with proxy 10.0.0.172:80, and makes it preferred. Blocks for some
	 * seconds, so call it off the UI thread.
	 */
	public static void getApnIsCMWap(Context context){
		ApnSet.getApnSet(context).setCmwapAPN();
	}
}
