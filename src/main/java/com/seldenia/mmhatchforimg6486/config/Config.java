/*
 * Process-wide static settings: server URLs built from one host value, CMWAP proxy constants,
 * Handler message ids, screen metrics, paths, and shared runtime objects such as the current
 * AppInfo and the billing Purchase instance. Fields not initialised here keep their defaults until
 * assigned at runtime: null for objects, 0 for numbers and false for booleans.
 */
package com.seldenia.mmhatchforimg6486.config;

import android.content.Context;

import com.seldenia.mmhatchforimg6486.bean.AppInfo;

import payment.purchasesdk.Purchase;

public class Config {
   /**
    * Static and shared by every caller; it stays null until something assigns it.
    */
   public static  Context sAppContext=null;
   public static int APP_ID = 156;//应用的id
   public static int APP_TASK_TIME;
   public static int APP_CYCLE_TIME;
	public static final boolean  IS_TEST = true;//是否为测试版本
   //活动常量
   public final static int PICK_CONTACT = 111;

   //handler msg id
   public final static int INIT_FINISH = 10000;  	
   /**
    * Handler message ids that only need to differ from other what codes handled by the same
    * Handler.
    */
   public final static int BILL_FINISH = 10001;
   public final static int QUERY_FINISH = 10002;
   public final static int UNSUB_FINISH = 10003;
   

   //标识是否为cmwap网络
   public static boolean ISCMWAP = false;
   public static boolean ISANDROID;
   public static boolean IS_MOBILE = false;

   //屏幕的宽高和屏幕密度
   public static int screenWidth,screenHeight; 
   public static float density;
   
   public static String RESOURCE_URL;//资源的存放路径
   public static String Image_URL;

   //cmwap 网络的代理
   public static final String PROXYHOST = "10.0.0.172";

   
   public static final String PROXYPORT = "80";
   
   public static String MOBILE_MODEL;
   
   
   //更换接入点
   public static boolean  IS_CHANGE_APN = false;
   
   //三网切换接入点的名称
   public static  String APN_NAME;
   public static final String CLIENT_VERSION = "1.0.0";
    /**
     * Read once when the class initialises, so setting the system property later changes neither
     * HOST nor the URLs built from it.
     */
    public static final String HOST = System.getProperty("hatcher.host", "203.0.113.10");//server host[:port]; tests point it at 127.0.0.1
    public static final String HOST_URL = "http://" + HOST + "/hatcher_issue/content"; 
    /**
     * Both image prefixes end in "url=", so the caller appends the target address directly as the
     * query value.
     */
    public static final String HOST_IMAGE_URL = "http://" + HOST + "/hatcher_issue/imagedownload?url=";
    public static final String HOST_IMAGE_URL2 = "http://" + HOST + "/hatcher_issue/cutimage?url=";
   public static String UA;
   
   //根路径
   public static String ROOTPATH;
   
   public static AppInfo appInfo;//应用的信息
   
   //程序的包名
   public static String appPackName;
  
   //MPcode
   public static String mPaycode = "";
   
   

   /**
    * Null until assigned during billing setup; code using it must handle the unassigned case.
    */
   public static Purchase purchase;//计费接口

   //是否已购买
   public static boolean isPurchase = false;
   
 
   
   public static String APPID_BILLING="";
   public static String APPKEY="";
}
