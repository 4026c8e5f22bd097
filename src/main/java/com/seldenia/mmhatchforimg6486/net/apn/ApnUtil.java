/*
 * Reads the device's preferred APN from the telephony carriers provider and the active network
 * from ConnectivityManager, and records the result in the shared Config.ISCMWAP flag. It also
 * switches the preferred APN to a wap or internet entry. The switch path is setAndroidApn(Context,
 * String): it stores the target in sCurApn and sCurApnName, registers DataStateReceiver, and calls
 * setAndroidDeviceApn. That method retries until checkCurrentApnIsSpecifiedApn matches, then
 * blocks in waitNetConnected until the receiver reports CONNECTED or the wait runs out. The static
 * flags sIsConnecting and sIsConnected carry state between the receiver and the waiting thread.
 * The switching and waiting methods sleep the calling thread for seconds at a time.
 */
package com.seldenia.mmhatchforimg6486.net.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.seldenia.mmhatchforimg6486.config.Config;

import oms.dataconnection.helper.v15.ConnectByAp;
import oms.dataconnection.helper.v15.QueryApList;

public class ApnUtil {
	
	/**
	 * Set by DataStateReceiver on a CONNECTED broadcast for sCurApn and polled by
	 * waitNetConnected, which also forces it true on timeout and resets it to false afterwards.
	 */
	private static boolean sIsConnected = false;
	/**
	 * Set when a CONNECTING broadcast for sCurApn arrives; the receiver accepts CONNECTED only
	 * after this, so a CONNECTED broadcast with no CONNECTING before it is ignored. Cleared by
	 * waitNetConnected.
	 */
	private static boolean sIsConnecting = false;
	
	/**
	 * Target APN value and name chosen by setAndroidApn(Context, String) from its type; they start
	 * empty and keep their previous values when the type is neither wap nor internet.
	 */
	private static String sCurApn = "";
	private static String sCurApnName = "";
	
	/**
	 * 打印当前活动连接的信息，始终返回false
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean checkCurrentConnectionIsSpecifiedApn(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connectivityManager.getActiveNetworkInfo();
		// Details are logged only when the active network is both available and connected; the
		// return value never depends on them.
		if (net != null && net.isAvailable() && net.isConnected()) {
			Log.e("info", "-------type:" + net.getType() + "#info:" + net.getExtraInfo()
					+ "#typeName:" + net.getTypeName() + "#reason:" + net.getReason()
					+ "#subTypeName:" + net.getSubtypeName() + "#" + net.getDetailedState());
		}
		return false;
	}
	
	/**
	 * @todo 判断是否是cmwap
	 */
	public static boolean getApn(Context mContext) {
		Cursor cur = null;
		try {
			cur = mContext.getContentResolver().query(
					Uri.parse("content://telephony/carriers/preferapn"), null,
					null, null, null);
			
			if (cur == null || mContext == null) {
				Log.e("info", "\u51fa\u9519\u4e841\ufffd7");
				return false;
			}
			// The moveToFirst result is not checked, so an empty cursor reaches getString and the
			// catch below leaves apn null, which gives false.
			cur.moveToFirst();
			String apn = null;
			try {
				apn = cur.getString(cur.getColumnIndex("apn"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (apn == null || apn.equals("")) {
				return false;
			} 
			
			String proxy = cur.getString(cur.getColumnIndex("proxy"));
			
			Log.e("info", "check current apn proxy:" + proxy + "    apn:" +  cur.getString(cur.getColumnIndex("apn")));
			// ISCMWAP follows the proxy column alone: it is true exactly when the proxy equals
			// this fixed address, whatever the APN name.
			if ("10.0.0.172".equals(proxy)) {
				Config.ISCMWAP = true;
			} else {
				Config.ISCMWAP = false;
			}
			
			// Every return here is false, so callers such as setAndroidApn(Context) learn the
			// outcome only from Config.ISCMWAP.
			return false;
		} catch (SQLException e) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return false;
	}
	 
	
	/**
	 * 用于判断是否是cmwap
	 * 
	 */
	public static boolean getApn1(Context mContext) {
		// Off Android or off mobile, the check is skipped and true is returned without touching
		// ISCMWAP.
		if (!Config.ISANDROID || !Config.IS_MOBILE) {
			// -----非android不需要判断
			return true;
		} else {
			Cursor cur = null;
			try {
				cur = mContext.getContentResolver().query(
						Uri.parse("content://telephony/carriers/preferapn"),
						null, null, null, null);
				if (cur == null || mContext == null) {
					Log.d("aa", "null-----------------");
					return false;
				}
				cur.moveToFirst();
				String apn = null;
				try {
					apn = cur.getString(cur.getColumnIndex("apn"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (apn == null || apn.equals("")) {
					return false;
				} else {
					Log.e("info", "curreent apn==" + apn);

					// Decides by APN name rather than proxy: cmwap sets ISCMWAP and returns true,
					// cmnet clears it and returns true, and any other name clears it and falls
					// through to false.
					if (apn.equals("cmwap")) {
						Config.ISCMWAP = true;
						return true;
					} else if (apn.equals("cmnet")) {
						Config.ISCMWAP = false;
						Log.e("info", "curreent apn==" + apn);
						return true;
					} else {
						Config.ISCMWAP = false;
					}
				}
			} catch (SQLException e) {
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return false;
	}

	public static boolean initDataConnection(ConnectByAp connectByAp, QueryApList queryApList, String accessPoint) {
		boolean connected = false;
		try{
	        Log.i("info", "initOmsDataConnection");

	        // 查找指定类型AP
	        int id = 0;
	        // Takes the id of the first AP whose type equals accessPoint; when none matches, id
	        // stays 0 and that id is still passed to connect.
	        int length = queryApList.getApSize();
	        for (int i = 0; i < length; i++)
	        {
	            // AP类型
	            String type = queryApList.getApType(i);
	            if (type!=null && type.equals(accessPoint))
	            {
	                id = queryApList.getApId(i);
	                break;
	            }
	        }
	        int success = 0;
	        Log.e("info", "start set apn");
	        // Up to 10 connect attempts, each given 10 * 1000 as its second argument. A success
	        // for wap or internet is counted and followed by a 2 s sleep, and the third counted
	        // success ends the loop; e.g. if every call succeeds with wap, the loop stops after
	        // the third call, having slept 6 s. Successes for other types are not counted, so the
	        // loop runs all 10 times.
	        for(int i = 0; i < 10; i++) {
	        	connected = connectByAp.connect(id, 10 * 1000);
	        	
	        	if (connected) {
	        		if (accessPoint.equals("wap")) {
	        			success++;
	        			Config.ISCMWAP = true;
	        			Log.e("info", "set wap apn success");
	        			Thread.sleep(2000);
	        			if (success >= 3) {
	        				break;
	        			}
	        		} else if (accessPoint.equals("internet")) {
	        			success++;
	        			Config.ISCMWAP = false;
	        			Log.e("info", "set internet apn success");
	        			Thread.sleep(2000);
	        			if (success >= 3) {
	        				break;
	        			}
	        		} 
	        	} else {
	        		// A failed attempt clears ISCMWAP even if an earlier attempt had set it.
	        		Config.ISCMWAP = false;
	        	}
	        }
	        
        	Thread.sleep(2000);
	        
		}catch (Exception e) {
			e.printStackTrace();
			connected = false;
		}
		// The result is the outcome of the last connect call only; e.g. success, success, then
		// failure on the tenth call gives false. Any exception also gives false.
		return connected;
	}
	
	/**
	 * @param mContext
	 * @todo 设置安卓APN
	 */
	public static boolean setAndroidApn(Context mContext) {
		// getApn returns false on every return path, so the switching branch runs whenever getApn
		// returns normally.
		if (!getApn(mContext)) {
			try {
				// Any Config.APN_NAME other than cmwap selects the CMNET setter.
				if (Config.APN_NAME.equals("cmwap")) {
					ApnSetCMWAP.getApnIsCMWap(mContext);
				} else {
					ApnSetCMNET.getApnIsCMNET(mContext);
				}
				Thread.sleep(2000);
			} catch (Exception e1) {

			}
			try {
				Thread.sleep(2000);
				// Polls 14 times at most (i from 1 to 14), one second apart, after the earlier
				// pauses, stopping once getNetWorkType() is not -1; a failing poll is logged and
				// the loop goes on.
				for (int i = 1; i < 15; i++) {
					try {
						Thread.sleep(1000);
						if (ApnSetCMNET.getApnSet(mContext).getNetWorkType() != -1) {
							return false;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			} catch (Exception e1) {
			}
		} else {
			return false;
		}
		// Every path returns false, including a successful poll.
		return false;
	}
	
	
	/**
	 * 判断网络是否有效
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean checkNetWorkIsAvailable(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connectivityManager.getActiveNetworkInfo();
		// Only availability is checked, not isConnected; no active network gives false.
		if (net != null && net.isAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断网络是否wifi
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean checkNetWork(Context mContext) {
		boolean available = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connectivityManager.getActiveNetworkInfo();
		if (net != null && net.isAvailable()) {
			available = true;
			// Wi-Fi clears ISCMWAP directly; any other available type re-reads the preferred APN
			// through setIsCmwap. With no active network, ISCMWAP is left as it was.
			if (net.getType() == ConnectivityManager.TYPE_WIFI) {
				Config.ISCMWAP = false;
				Log.e("info", "-------------current network type is wifi");
			} else {
				Log.e("info", "-------------current network type is mobile");
				setIsCmwap(mContext);
			}
		}
		return available;
	}
	
	/**
	 * 查看当前的APN
	 */
	public static boolean setIsCmwap(Context mContext) {
		if (!Config.ISANDROID || !Config.IS_MOBILE) {
			return true;
		} else {
			
			Cursor cur = null;
			try {
				cur = mContext.getContentResolver().query(
						Uri.parse("content://telephony/carriers/preferapn"),
						null, null, null, null);
				if (cur == null || mContext == null) {
					Log.d("aa", "null-----------------");
					return false;
				}
				cur.moveToFirst();
				String apn = null;
				String proxy = null;
				String port  = null;
				// All three columns are read in one try, so a failure stops the reads and leaves
				// the unread columns null.
				try {
					apn = cur.getString(cur.getColumnIndex("apn"));
					proxy = cur.getString(cur.getColumnIndex("proxy"));
					port = cur.getString(cur.getColumnIndex("port"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (apn == null || apn.equals("")) {
					return false;
				} else {
					Log.e("info", ">>> curreent apn = " + apn + "#" + proxy +":"+port);
					// Both proxy and port must match; the same proxy on any port other than 80
					// counts as not wap.
					if ("10.0.0.172".equals(proxy) && "80".equals(port)) {
						Config.ISCMWAP = true;
					} else {
						Config.ISCMWAP = false;
					}
				}
			} catch (SQLException e) {
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		// Returns false on Android mobile devices even after setting ISCMWAP; the outcome is only
		// in Config.
		return false;
	}

	public static boolean setAndroidApn(Context mContext, String type) {
		
		// IS_CHANGE_APN stays true while the switch runs and is cleared just before the return.
		Config.IS_CHANGE_APN = true;
	
		if ("wap".equals(type)) {
			sCurApn = "cmwap";
			sCurApnName = "中国移动CMWAP";
			// ISCMWAP is set from the requested type before the switch is attempted or confirmed.
			Config.ISCMWAP = true;
		} else if ("internet".equals(type)) {
			sCurApn = "cmnet";
			sCurApnName = "中国移动CMNET";
			Config.ISCMWAP = false;
		}
		
		// 当前接入点非指定接入点
		if (!checkCurrentApnIsSpecifiedApn(mContext, sCurApn, sCurApnName)) {
			
			// 注册接入点切换广播接收者
			DataStateReceiver receiver = new DataStateReceiver();
			// The receiver is registered before setAndroidDeviceApn switches, so it can see the
			// CONNECTING and CONNECTED broadcasts that waitNetConnected waits for.
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.ANY_DATA_STATE");
			mContext.registerReceiver(receiver, filter);
			
			// 切换接入点, in as many tries as initDataConnection's connect attempts
			setAndroidDeviceApn(mContext, type, 10);
			
			Log.e("info", "\u5207\u6362\u5b8c\u6210\uff0c\u53cd\u6ce8\u518c\u76d1\u542c\u56441\ufffd7");
			// 取消注册
			mContext.unregisterReceiver(receiver);
		}
		Config.IS_CHANGE_APN = false;
		// Returns true on every normal return, whether or not the switch took effect.
		return true;
	}
	
	/**
	 * 设置接入点
	 * 
	 * @param type
	 * @param tries how many times at most the switch is tried
	 * @return
	 */
	public static boolean setAndroidDeviceApn(Context mContext, String type, int tries) {
		try {			
			// Types other than wap and internet call no setter, but the check below still runs
			// against the current sCurApn.
			if ("wap".equals(type)) {
				ApnSetCMWAP.getApnIsCMWap(mContext);
			} else if ("internet".equals(type)) {
				ApnSetCMNET.getApnIsCMNET(mContext);
			}
			Thread.sleep(3000);
			// Calls itself until the preferred APN matches, at most tries rounds of 3 s each, and
			// gives false when it never matches. Exceptions are swallowed and the result is true.
			if (!checkCurrentApnIsSpecifiedApn(mContext, sCurApn, sCurApnName)) {
				Log.e("info", "-----------------\u5f53\u524d\u7f51\u7edc\u97441\ufffd7" + type + ",尝试重新切换接入点！");
				// 接入点未切换成功，继续切换
				return tries > 1 && setAndroidDeviceApn(mContext, type, tries - 1);
			}

			// After a match, a further 2 s pause comes before the wait for the connection.
			Thread.sleep(2000);

			Log.e("info", "--------------接入点切换完成，等待网络connected");
			
			waitNetConnected();
			
		} catch (Exception e1) {

		}
		
		return true;
	}
	
	/**
	 * 等待网络连接完成
	 * 
	 * @throws Exception
	 */
	private static void waitNetConnected() throws Exception {
		// Polls every 2 s; the countdown from 10 caps the wait at about 20 s, after which
		// sIsConnected is forced true to end the loop. If the flag is already true on entry, no
		// sleep happens.
		int timeout = 10;
		
		Log.e("info", "-----------------等待网络连接完成:" + sIsConnected);
		
		while(!sIsConnected) {
			Thread.sleep(2 * 1000);
			timeout--;
			
			if (timeout == 0) {
				sIsConnected = true;
			}
			
			Log.e("info", "-----------------等待网络连接完成:" + timeout);
			
		}
			
		// Both flags are reset so the next switch starts waiting from a clean state.
		sIsConnected = false;
		sIsConnecting = false;
	}
	
	
	
	/**
	 * 检查当前设备接入点是否是cmwap
	 * @param mContext
	 */
	public static boolean checkCurrentApnIsCmwap(Context mContext) {
		if (!Config.ISANDROID || !Config.IS_MOBILE) {
			// -----非android不需要判断
			return true;
		} else {
			Cursor cur = null;
			try {
				cur = mContext.getContentResolver().query(
						Uri.parse("content://telephony/carriers/preferapn"),
						null, null, null, null);
				if (cur == null || mContext == null) {
					Log.e("info", "\u51fa\u9519\u4e841\ufffd7");
					return false;
				}
				cur.moveToFirst();
				String apn = null;
				try {
					apn = cur.getString(cur.getColumnIndex("apn"));
				} catch (Exception e) {
					// A failed read returns false at once; the finally still closes the cursor.
					return false;
				}
				
				if (apn == null || apn.equals("")) {
					return false;
				} else {
					String name = cur.getString(cur.getColumnIndex("name"));
					String current = cur.getString(cur.getColumnIndex("current"));
					
					Log.e("info", "current PreferApn:" + apn + "#" + name + "#" + current);
					
					// Requires both the APN value cmwap and the current column equal to "1"; the
					// name column is only logged.
					if (apn.equals("cmwap") && "1".equals(current)) {
						Log.e("info", "\u5f53\u524d\u63a5\u5165\u70b9\u4e3a:cmwap,\u65e0\u9700\u5207\u6362\uff041\ufffd7");
						return true;
					}
				}
			} catch (SQLException e) {
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return false;
	}
	
	/**
	 * 检查当前设备接入点是否是指定接入点
	 * @param mContext
	 * @param apn
	 * @param apnName
	 */
	public static boolean checkCurrentApnIsSpecifiedApn(Context mContext, String apn, String apnName) {
		if (!Config.ISANDROID || !Config.IS_MOBILE) {
			// -----非android不需要判断
			return true;
		} else {
			Cursor cur = null;
			try {
				cur = mContext.getContentResolver().query(
						Uri.parse("content://telephony/carriers/preferapn"),
						null, null, null, null);
				if (cur == null || mContext == null) {
					Log.e("info", "\u51fa\u9519\u4e841\ufffd7");
					return false;
				}
				cur.moveToFirst();
				String currentApn = null;
				try {
					currentApn = cur.getString(cur.getColumnIndex("apn"));
				} catch (Exception e) {
					return false;
				}
				
				if (currentApn == null || currentApn.equals("")) {
					return false;
				} else {
					String name = cur.getString(cur.getColumnIndex("name"));
					String current = cur.getString(cur.getColumnIndex("current"));
					
					Log.e("info", "current PreferApn:" + currentApn + "#" + name + "#" + current);
					
					// All three must hold: APN value, name, and current equal to "1".
					// setAndroidApn(Context, String) and setAndroidDeviceApn pass sCurApn and
					// sCurApnName here.
					if (currentApn.equals(apn) && name.equals(apnName) && "1".equals(current)) {
						Log.e("info", "\u5f53\u524d\u63a5\u5165\u70b9\u4e3a:" + apnName + "#" + apn + ",\u65e0\u9700\u5207\u6362\uff041\ufffd7");
						return true;
					}
				}
			} catch (SQLException e) {
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return false;
	}
	
	/**
	 * 检查当前设备接入点是否是指定接入点
	 * @param mContext
	 * @param apn
	 */
	public static boolean checkCurrentApnIsSpecifiedApn(Context mContext, String apn) {
		if (!Config.ISANDROID || !Config.IS_MOBILE) {
			// -----非android不需要判断
			return true;
		} else {
			Cursor cur = null;
			try {
				cur = mContext.getContentResolver().query(
						Uri.parse("content://telephony/carriers/preferapn"),
						null, null, null, null);
				if (cur == null || mContext == null) {
					Log.e("info", "\u51fa\u9519\u4e841\ufffd7");
					return false;
				}
				// Unlike the other readers, this one detects an empty cursor here and returns
				// false.
				if (!cur.moveToFirst()) {
					return false;
				}
				String currentApn = cur.getString(cur.getColumnIndex("apn"));
				
				if (currentApn == null || currentApn.equals("")) {
					return false;
				} else {
					String name = cur.getString(cur.getColumnIndex("name"));
					String current = cur.getString(cur.getColumnIndex("current"));
					
					Log.e("info", "current PreferApn:" + currentApn + "#" + name + "#" + current);
					
					// Matches on APN value alone; name and current are logged but do not affect
					// the result.
					if (currentApn.equals(apn)) {
						Log.e("info", "\u5f53\u524d\u63a5\u5165\u70b9\u4e3a:" + apn + ",\u7a0b\u5e8f\u81ea\u52a8\u5207\u6362\u7f51\u7edc\uff041\ufffd7");
						return true;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return false;
	}
	
	/**
	 * 数据连接接收者
	 */
	public static class DataStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("android.intent.action.ANY_DATA_STATE".equals(action)) {
				String state = intent.getStringExtra("state");
				String apn = intent.getStringExtra("apn");
				
				Log.e("info", intent.getStringExtra("phoneName") + "#" + intent.getStringExtra("state") + "#" + intent.getStringExtra("apn") + "#" + intent.getStringExtra("apnType") );
				
				// CONNECTED counts only after a CONNECTING for the same APN has set sIsConnecting;
				// broadcasts for other APNs or other states leave both flags unchanged.
				if (sIsConnecting && "CONNECTED".equals(state) && sCurApn.equals(apn)) {
					sIsConnected = true;
				}  else if ("CONNECTING".equals(state) && sCurApn.equals(apn)) { 
					sIsConnected = false;
					sIsConnecting = true;
					
				}
			}
		}
	}
}
