/*
 * Runs CMCC WLAN portal login, logout and dynamic-password requests off the caller's thread and
 * reports each outcome as an Android broadcast. One lazily created instance holds a single
 * AuthenPortal that all its worker threads use, plus a Context that must be set through
 * initContext before results can be delivered. Each public action starts a new thread that calls
 * the portal and turns its return value into an Intent action and extras. Where needed it adds a
 * failure code and text from ErrorMessages, then broadcasts. cancelLogin reaches the same portal
 * object that a running login uses.
 */
package com.zentezo.g3wlan.client;

import android.content.Context;
import android.content.Intent;

/**
 * 中国移动WLAN 自动登录类。
 * 
 */
public class CMCCWLANAuthenticator
{
    /**
     * Broadcast action names; receivers filter on these exact strings, so renaming one means
     * receivers still using the old string no longer get that result.
     */
    public static final String ACTION_LOGIN = "com.zentezo.g3wlan.client.LOGIN";

    public static final String ACTION_LOGOUT = "com.zentezo.g3wlan.client.LOGOUT";

    public static final String ACTION_LOGIN_CANCELLED = "com.zentezo.g3wlan.client.LOGIN_CANCELLED";
    
    public static final String ACTION_REQUEST_PASSWORD = "com.zentezo.g3wlan.client.REQUEST_PASSWORD";
    
    /**
     * Extra keys carried by the broadcasts; login and password results are ints, while the logout
     * result is a boolean.
     */
    public static final String EXTRA_PWD_RESULT = "requestPwdResult";

    public static final String EXTRA_LOGIN_RESULT = "loginResult";

    public static final String EXTRA_LOGOUT_RESULT = "logoutResult";

    public static final String EXTRA_LOGIN_FAILED_CODE = "loginFailedCode";

    public static final String EXTRA_LOGIN_FAILED_REASON = "loginFailedReason";

    public static final String EXTRA_LOGOUT_FAILED_CODE = "logoutFailedCode";

    public static final String EXTRA_LOGOUT_FAILED_REASON = "logoutFailedReason";
    
    
    /**
     * 静态密码登录
     */
    public static int MODE_STATIC_PWD = 1;
    
    /**
     * 动态密码登录
     */
    public static int MODE_RANDOM_PWD = 2;

    /**
     * Shared by every worker thread this instance starts, so the response code read after a failed
     * call comes from this same object.
     */
    private AuthenPortal authen = null;

    /**
     * Set on the first getInstance call and never reset in this class.
     */
    private static CMCCWLANAuthenticator instance = null;

    /**
     * Stays null until initContext runs; while it is null, results are still computed and logged
     * but nothing is broadcast.
     */
    private Context mContext;

    private CMCCWLANAuthenticator()
    {
        authen = new AuthenPortal();
    }

    /**
     * Lazily builds the one instance; later calls return the same object with its existing portal
     * and context.
     */
    public static CMCCWLANAuthenticator getInstance()
    {
        if (instance == null)
        {
            instance = new CMCCWLANAuthenticator();
        }

        return instance;
    }

    /**
     * Call this before login, logout or requestPassword if their results should be broadcast;
     * worker threads read the field only when they finish, so a later call also changes where
     * running threads send their results.
     */
    public void initContext(Context context)
    {
        mContext = context;
    }

    /**
     * WLAN 登陆
     * 
     * <pre>
     * 1， 广播结果： “com.zentezo.g3wlan.client.LOGIN”
     * 2， 登陆成功。
     * 广播extra: loginResult = 0
     * 3， 已经登陆状态。
     * 广播extra：loginResult = 1
     * 4，登陆失败。
     * 广播extra：loginResult = -1
     * 同时设置如下两个参数：错误码＋描述：
     * loginFailedCode
     * loginFailedReason
     * 5，登陆取消。
     * 广播：“com.zentezo.g3wlan.client.LOGIN_CANCELLED”
     * 
     * @param loginType
     *            参考MODE_RANDOM_PWD & MODE_STATIC_PWD
     * 
     * </pre>
     */
    public void login(final String username, final String password,
            final int loginType)
    {
        // The method returns at once, and the outcome reaches callers only as a broadcast sent
        // from this thread.
        Thread loginThread = new Thread()
        {
            public void run()
            {
                int result;
                // Portal codes map to broadcasts as follows: 1 becomes LOGIN with loginResult 0, 2
                // becomes LOGIN with loginResult 1, 0 becomes LOGIN_CANCELLED with no extras, and
                // any other value becomes LOGIN with loginResult -1 plus a failure code and text.
                // For example, a return of 2 yields action LOGIN with loginResult 1.
                result = authen.login(username, password,
                        loginType);
                Intent intent = new Intent();

                if (result == 1)
                {
                    Utils.writeLog("login success...!!!");
                    intent.setAction(ACTION_LOGIN);
                    intent.putExtra(EXTRA_LOGIN_RESULT, 0);
                }
                else if (result == 2)
                {
                    Utils.writeLog("Already loginned...!!!");
                    intent.setAction(ACTION_LOGIN);
                    intent.putExtra(EXTRA_LOGIN_RESULT, 1);
                }
                else if (result == 0)
                {
                    Utils.writeLog("cancelLogin success...!!!");
                    intent.setAction(ACTION_LOGIN_CANCELLED);
                }
                else
                {
                    Utils.writeLog("login failed...!!!");
                    intent.setAction(ACTION_LOGIN);
                    intent.putExtra(EXTRA_LOGIN_RESULT, -1);

                    // The code is fetched from the shared portal after the login call has
                    // returned, so it reflects the state that call left behind.
                    intent.putExtra(EXTRA_LOGIN_FAILED_CODE, authen.getCmccresCode());
                    // The code is read back from the intent as an int; if it is absent or not an
                    // int, -1 is used, which gives the generic login-failed text. A code not in
                    // the table gives a null reason.
                    intent.putExtra(EXTRA_LOGIN_FAILED_REASON, ErrorMessages.getLoginErrorMessage(intent.getIntExtra(EXTRA_LOGIN_FAILED_CODE, -1)));
                }
                // Without a context the result is dropped, and only the log line above records it.
                if(mContext != null)
                {
                    mContext.sendBroadcast(intent);
                }

                
            }
        };
        // Cancel state is cleared before the thread starts, so a cancel from an earlier attempt does
        // not end this new one and a cancel made right after this call is kept.
        authen.clearCancel();
        loginThread.start();
    }
    
    /**
     * 检测是否已登陆CMCC WLAN
     * @return 返回一个布尔值，登陆为true， 否则为false
     */
    public static boolean checkIsLoginned()
    {
        // Uses a new portal object instead of the singleton's, so it works without getInstance or
        // initContext.
        AuthenPortal authen = new AuthenPortal();
        return authen.isConnectedToInternet();
    }

    /**
     * WLAN 登出
     * 
     * <pre>
     * 1 广播结果：
     * action = “com.zentezo.g3wlan.client.LOGOUT”
     * extra：logoutResult
     * 2 登出成功。
     * 广播extra = true
     * 3 登出失败。
     * 广播extra=false
     * 同时设置如下两个参数：错误码＋描述：
     * logoutFailedCode
     * logoutFailedReason
     * 
     * </pre>
     */
    

    public void logout()
    {
        // Follows the same thread-then-broadcast pattern as login, but has no cancel step and
        // reports a boolean result.
        Thread logoutThread = new Thread()
        {
            public void run()
            {
                boolean result;

                result = authen.logout();

                Intent intent = new Intent();
                intent.setAction(ACTION_LOGOUT);
                if (result)
                {
                    Utils.writeLog("logout success...!!!");
                    intent.putExtra(EXTRA_LOGOUT_RESULT, true);
                }
                else
                {
                    Utils.writeLog("logout failed...!!!");
                    intent.putExtra(EXTRA_LOGOUT_RESULT, false);
                    intent.putExtra(EXTRA_LOGOUT_FAILED_CODE, authen.getCmccresCode());
                    // Looks up the code in the logout table, not the login table. For example,
                    // code 9 gives the AC-name mismatch text, while code 8, which is listed only
                    // for login, gives a null reason.
                    intent.putExtra(EXTRA_LOGOUT_FAILED_REASON, ErrorMessages.getLogoutErrorMessage(intent.getIntExtra(EXTRA_LOGOUT_FAILED_CODE, -1)));
                }
                if(mContext != null)
                {
                    mContext.sendBroadcast(intent);
                }

                
            }
        };

        logoutThread.start();
    }

    /**
     * <pre>
            请求动态密码。
            
            广播结果：
            action = “com.zentezo.g3wlan.client.REQUEST_PASSWORD”
            extra：requestPwdResult
            0 = 成功
            1 = 已登陆
            -1, -2 = 失败
     * </pre>
     */
    public void requestPassword(final String username){
        // Each known value (0, 1, -1, -2) is logged, and the result is then broadcast unchanged,
        // so receivers also see any other value, just without a log line.
        Thread passwordThread = new Thread()
        {
            public void run()
            {
                int result;

                result = authen.requestPassword(username);
                
                if (result == 0)
                {
                    Utils.writeLog("requestPassword success....");
                }
                else if (result == 1)
                {
                    Utils.writeLog("Already loginned....");
                }
                else if (result == -1)
                {
                    Utils.writeLog("requestPassword failed....");
                }
                else if (result == -2)
                {
                    Utils.writeLog("requestPassword failed....");
                }

                Intent intent = new Intent();
                intent.setAction(ACTION_REQUEST_PASSWORD);
                intent.putExtra(EXTRA_PWD_RESULT, result);
                if(mContext != null)
                {
                    mContext.sendBroadcast(intent);
                }

                
            }
        };
        passwordThread.start();

    }
    
    
    
    /**
     * cancel login
     * 
     */
    public void cancelLogin()
    {
        // Acts on the shared portal that a running login thread uses; a login that then returns 0
        // is broadcast as LOGIN_CANCELLED.
        authen.cancelLogin();
    }

}
