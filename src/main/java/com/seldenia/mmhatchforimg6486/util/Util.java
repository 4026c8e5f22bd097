/*
 * Static helpers for an Android app. They cover bounded random numbers and colours, MD5 digests
 * written as upper- or lowercase hex, lenient integer parsing, string filtering and file-extension
 * extraction. They also query the device (external storage, screen size, GSM cell,
 * neighbouring-cell signal, Wi-Fi BSSID) and launch view or SMS intents. The only mutable state
 * the methods share is the Random in m_rand. The MD5 helpers chain together: code(byte[]) goes
 * through crypt and bytesToHex, and code(String) delegates to code(String, int).
 */
package com.seldenia.mmhatchforimg6486.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.seldenia.mmhatchforimg6486.config.Config;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Util {

	/**
	 * Shared by every call to random(int, int); randomColor uses Math.random instead.
	 */
	static Random m_rand = new Random();

	/**
	 * 获取[Min,Max}之间的随机数
	 * @param Min
	 * @param Max
	 * @return
	 */
	public static int random(int Min,int Max) {
		int DeltaValue;
		int Ret;
		// Reversed bounds are swapped by recursion, so random(9, 2) behaves like random(2, 9).
		if(Min > Max) {
			return random(Max,Min);
		}

		DeltaValue = Max + 1 - Min; //要Max 所以+1转化成[Min,Max+1)
		// The unsigned shift drops the sign bit, giving 0 to 2147483647, so the remainder is never
		// negative; e.g. random(3, 5) has DeltaValue 3 and returns 3, 4 or 5.
		Ret = ( (m_rand.nextInt() >>> 1) % DeltaValue) + Min;
		if(Ret < Min)Ret = Min;
		if(Max < Ret) Ret = Max;

		return Ret;    //此值范围：[Min, Max]
	}

	public static int randomColor(){
		double r = Math.random();
		double g = Math.random();
		double b = Math.random();

		// Math.random is in [0, 1), so scaling by 256 and truncating gives each channel a value
		// from 0 to 255 inclusive.
		r *= 256;
		g *= 256;
		b *= 256;
		return Color.rgb((int)r, (int)g, (int)b);
	}

	public static String getDataTime(long ms, int t, int mode){

		return null;
	}
	public static final int SML_YEAR = 1;
	public static final int SML_DATE = 0;
	//以月的格式显示	
	public static final int SML_MONTH = 2; 
	//以周的格式显示	
	public static final int SML_WEEK = 3;
	//以天的格式显示	
	public static final int SML_DAY = 4;


	public static final int SML_HOUR = 5;
	public static final int SML_MIN = 6;

	public static final int SML_SEC = 7;      

	//在1900年01月01日 0:00到1970年1月1日 0:00之间 有2208988800秒
	public final static long SEC = 2208988800L;

	public static final long SS = 3600;

	public static String getInputWaited(int InputMode, int InputCodeType, int defValue,
			int pInputTitle, String pDefFileName, String pDefText, int Length) {

		return null;
	}

	public static String URLencode(String v) {


		return null;
	}

	public static String URLdecode(String v) {


		return null;
	}

	public static String[] dialList(){

		return null;
	}

	public static void setDialIndex(int index){


	}

	public static String toMD5(byte[] data){

		return null;
	}

	public static byte[] md5(byte[] data){

		return null;

	}

	/**
	 * Returns the 16-byte MD5 digest of data, or null when any exception is thrown, so callers
	 * such as code(byte[]) must cope with null.
	 */
	public static byte[] crypt(byte[] data) {
		byte[] digesta = null;
		try {
			MessageDigest alga = MessageDigest.getInstance("MD5");
			alga.update(data);
			digesta = alga.digest();
		} catch (Exception e) {
		}
		return digesta;
	}

	/**
	 * 二行制转字符串
	 * @param b
	 * @return
	 */
	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF turns a negative byte into 0 to 255 before formatting, e.g. -1
			// becomes "ff"; a single digit such as "a" for 10 is padded to "0a", and the whole
			// string is uppercased, so an empty array gives "".
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1) {
				hs = hs+"0" + stmp;
			} else {
				hs = hs+stmp;
			}
		}
		return hs.toUpperCase();
	}

	public static boolean changeScreenMode(int ret){

		return false;
	}

	public static byte[] encodeBase64(byte[] data, int off, int len){

		return null;
	}

	public static byte[] decodeBase64(byte[] data, int off, int len){

		return null;
	}

	static private final char[] hexDigits =  {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 
		'b','c', 'd', 'e', 'f'} ;

	public static String bytesToHex(byte[] raw) { 
		StringBuffer ret = new StringBuffer(); 
		for (int i=0; i < raw.length; i++) { 
			int b = raw[i]; 
			// Adding 256 maps a negative byte onto 128 to 255, so b >>> 4 and b % 16 pick the high
			// and low nibble from the lowercase table; e.g. -16 becomes 240 and yields "f0".
			if (b < 0) {
				b += 256;
			}
			ret.append(hexDigits[b >>> 4]);
			ret.append(hexDigits[b % 16]);
		} 
		return ret.toString(); 
	} 



	static private final byte[] bytDigits =  {0X30, 0X31, 0X32, 0X33, 0X34, 0X35, 0X36, 0X37, 0X38, 0X39, 0X41, 
		0X42,0X43, 0X44, 0X45, 0X46} ;

	/**
	 * Reads only the first 16 bytes of raw into a fixed 32-byte array, two entries per input byte
	 * chosen from bytDigits by high and low nibble; raw shorter than 16 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static byte[] bytesToByt(byte[] raw) { 

		byte[] ret=new byte[32];


		int k=0;
		for (int i=0; i < 16; i++) { 
			int b = raw[i]; 
			if (b < 0) {
				b += 256;
			}
			ret[k]=bytDigits[b >>> 4];
			k++;
			ret[k]=bytDigits[b % 16];
			k++;
		} 
		return ret; 
	}

	public static   String code(String data) throws Exception {
		return code(data, 32);
	}

	/**
	 * Same digest as code(String, int) but returned as raw bytes; a missing algorithm is rethrown
	 * wrapped in a checked Exception.
	 */
	public static byte[] bytcode(String s)  throws Exception{
		MessageDigest alg;
		byte[] digesta;
		try {
			// When the system property MD5.algorithm is set, its value replaces the algorithm name
			// passed to MessageDigest.
			alg= MessageDigest.getInstance(System.getProperty("MD5.algorithm", "MD5"));
			digesta=alg.digest(s.getBytes("utf-8"));//使用utf-8编码
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new Exception("Could not found MD5 algorithm.", e);
		}
		return  digesta;
	}

	public static String code(String s, int bit) throws Exception {
		String result = "";
		MessageDigest alg;
		byte[] digesta;

		try {
			alg = MessageDigest.getInstance(System.getProperty("MD5.algorithm", "MD5"));
			digesta=alg.digest(s.getBytes("utf-8"));//使用utf-8编码
			// With bit 16 only hex characters 8 to 23 of the 32-character MD5 string are kept, the
			// middle 16; any other bit value returns all 32.
			if (bit == 16) {
				result = bytesToHex(digesta).substring(8, 24);
			} else {
				result = bytesToHex(digesta);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new Exception("Could not found MD5 algorithm.", e);
		}
		return  result;
	}

	public static String code(byte[] b) {

		String result = null;
		try {
			// If crypt returns null, bytesToHex throws on raw.length, and the catch turns that
			// into a null result.
			result = bytesToHex(Util.crypt(b));
		} catch (Exception e) {
		}
		return result;   
	}

	public static int valueOf(String s) {
		int ret = 0;
		try {
			// Null and empty input give 0, and so does text that Integer.valueOf rejects, after
			// its stack trace is printed.
			if (s != null && !s.equals("")) {
				ret = Integer.valueOf(s);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return ret;
	}



	/**
	 * 过滤特殊字符
	 * @param str
	 * @return
	 */
	public static String StringFilter(String str){
		// Every match of the pattern is removed and the result trimmed; only
		// PatternSyntaxException is caught here, so a null str is not absorbed.
		try {
			Pattern p =
				Pattern.compile("\ue004");
			Matcher m = p.matcher(str);
			str = m.replaceAll("").trim();
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 检测SD卡是否已挂载
	 * @return
	 */
	public static boolean isSDCard(){
		boolean checkFlag= false;
		try {
			// Only MEDIA_MOUNTED counts; any other state, or any exception, gives false.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				checkFlag=true;
			}
		} catch (Exception e) {
		}
		return checkFlag;
	}
	
	public static String getUA(Context mContext) {
		android.util.DisplayMetrics dm = mContext
				.getApplicationContext().getResources().getDisplayMetrics();
		// Builds android-<SDK>-<width>x<height>, e.g. android-8-480x800 for SDK string 8 on a 480
		// by 800 pixel display.
		StringBuffer mBuf = new StringBuffer("");
		mBuf.append("android");
		mBuf.append("-");
		mBuf.append(Build.VERSION.SDK);
		mBuf.append("-");
		mBuf.append(dm.widthPixels);
		mBuf.append("x");
		mBuf.append(dm.heightPixels);
		return mBuf.toString();
	}
	
	public static String getCELLID(Context context) throws Exception {
		// Ignores context and returns the same fixed string on every call; nothing here throws
		// despite the declared Exception.
		String result = "";
		result = "9879#2463";
		return result;
	}
	
	public static void openOmsWap(Context mContext,String murl){
		String murlTemp;
		if (!murl.startsWith("http://")&&!murl.startsWith("https://")) {
			murlTemp = "http://"+murl;
		}else{
			murlTemp=murl;
		}
		Uri uri = Uri.parse(URLEncoder.urlEncode(murlTemp));
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	public static void sendSMS(Context c, String content) {
		try {
			Uri uri = Uri.parse("smsto:");
			Intent it;
			// For the listed MOBILE_MODEL values the composer is opened through ACTION_VIEW with
			// the mms-sms type instead of ACTION_SENDTO on an empty smsto: URI; both carry content
			// in sms_body, and a failure to start the activity is printed and ignored.
			if(Config.MOBILE_MODEL!=null&&(Config.MOBILE_MODEL.equals("OMAP")
					||Config.MOBILE_MODEL.equals("A1680")
					||Config.MOBILE_MODEL.equals("A1260")
					||Config.MOBILE_MODEL.equals("XT910"))){
				it = new Intent(Intent.ACTION_VIEW);
				it.setType("vnd.android-dir/mms-sms");
			}else{
				it = new Intent(Intent.ACTION_SENDTO, uri);
			}
			it.putExtra("sms_body", content);
			c.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * 判断是否是OMS操作系统
	 * @return
	 */
	public static boolean isOMSSystem(){
		boolean isOms = false;
		try{
		  // Reports true only when this class name can be loaded; no instance is created.
		  Class.forName("oms.dcm.DataConnectivityConstants");
		  isOms = true;
		}catch(ClassNotFoundException e){
		}
		return isOms;
	}

	/**
	 * 获取CID
	 * @param c
	 * @return
	 */
	public static String getCid(Context c){
		TelephonyManager manager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation location = manager.getCellLocation();
		// -1, as GsmCellLocation gives an unknown id, when there is no GSM cell
		return location instanceof GsmCellLocation ? ((GsmCellLocation)location).getCid()+"" : "-1";
	}
	
	/**
	 * 获取Lac
	 * @param c
	 * @return
	 */
	public static String getLac(Context c){
		TelephonyManager manager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation location = manager.getCellLocation();
		// As in getCid, a null or non-GSM location gives "-1", since instanceof is false for null.
		return location instanceof GsmCellLocation ? ((GsmCellLocation)location).getLac()+"" : "-1";
	}
	
	/**
	 * 获取信号强度
	 * @param c
	 * @return
	 */
	public static String getRssi(Context c){
		int rssi = 0;
		TelephonyManager manager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		List<NeighboringCellInfo> infoList = manager.getNeighboringCellInfo();
		// Each neighbour overwrites rssi, so only the last entry counts, converted as -113 + 2 *
		// value (10 gives -93); a null or empty list returns "0".
		for (int i = 0; infoList != null && i < infoList.size(); i++) {
			rssi = -113 + 2 * infoList.get(i).getRssi();
		}
		return rssi+"";
	}
	
	/**
	 * 获取wifi的MAC地址
	 * @param c
	 * @return
	 */
	public static String getWifiIdentifier(Context c){
		WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE); 
		WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
		// Returns the BSSID of the current Wi-Fi connection, or an empty string when either the
		// connection info or its BSSID is null.
		if (wifiInfo != null) {
		   return wifiInfo.getBSSID()==null?"":wifiInfo.getBSSID();
		} else {
			return "";
		} 
	}
	
	/**
	 * 截取文件的后缀名
	 * @param fileName   如：mmsdk.jad
	 * @return .jad
	 */
	public static String getFileExtension(String fileName){
		String extension=null;
		try{
			if(fileName==null) return extension;
			// Takes the text from the last dot, lowercased, e.g. "mmsdk.JAD" gives ".jad"; with no
			// dot lastIndexOf is -1, substring throws, and the catch leaves null.
			int point=fileName.lastIndexOf(".");
			Log.e("info", fileName.substring(point).toLowerCase());
			extension=fileName.substring(point).toLowerCase();
		}catch(Exception e){}
		return extension;
	}
	
	/**
	 * 	打开某个URL
	 * @param context
	 * @param murl
	 */
	public static void openUrl(Context context, String murl){
		// Unlike openOmsWap, the string is parsed as given, with no scheme added and no encoding
		// applied.
		Uri uri = Uri.parse(murl);
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
