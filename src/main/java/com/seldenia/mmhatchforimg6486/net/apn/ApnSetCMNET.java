package com.seldenia.mmhatchforimg6486.net.apn;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Makes cmnet, the direct APN without a proxy, the phone's preferred APN.
 */
public class ApnSetCMNET {

	/**
	 * The shared ApnSet, for its network checks.
	 */
	public static ApnSet getApnSet(Context context){
		return ApnSet.getApnSet(context);
	}

	/**
	 * Does nothing when the preferred APN is already cmnet; else picks the phone's cmnet row for
	 * this SIM, or adds one, and makes it preferred. Failures, such as no SIM, are only printed.
	 */
	public static void getApnIsCMNET(Context context){
		ApnSet apnSet = getApnSet(context);
		try{
			ApnNode current = apnSet.getDefaultAPN();
			if(current != null && "cmnet".equals(current.getApn())){
				return;
			}
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String numeric = telManager.getSimOperator();
			ApnNode node = new ApnNode();
			// the name ApnUtil.setAndroidApn(context, "internet") checks for
			node.setName("中国移动CMNET");
			node.setApn("cmnet");
			node.setMcc(numeric.substring(0, 3));
			node.setMnc(numeric.substring(3));
			node.setNumeric(numeric);
			int apnId = apnSet.isApnExisted(node);
			if(apnId == -1){
				apnId = apnSet.addNewApn(node);
			}
			apnSet.SetDefaultAPN(apnId);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
