/*
 * Logs in to and out of a captive portal by scraping its HTML over HTTP. login() fetches a fixed
 * guide page and treats a reply from the expected host as already online. Otherwise it follows
 * redirects until a page carries the login-request marker, reads the named login form into
 * connParams, posts the credentials with those fields, and checks the result code after the
 * response marker. The login response's form refills connParams, which logout() then sends, so
 * logout relies on an earlier successful login. A cancel flag guarded by this object's monitor is
 * polled between steps, and the last failure code waits in cmccresCode until getCmccresCode()
 * reads and resets it.
 */
package com.zentezo.g3wlan.client;

import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.FormTag;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class AuthenPortal {
	/**
	 * Form fields filled by extractParams_CMCC, keyed by input name, plus the form target under
	 * "action"; requestAuth and requestLogout remove "action" and send every other entry.
	 */
	private Map<String, String> connParams = new HashMap<String, String>();
	/**
	 * Loop bound for the request loops; with zero or less no request is sent from those loops.
	 */
	private int retryTime = 3;
    /**
     * Set and cleared from other threads through cancelLogin/clearCancel; every read and write
     * synchronizes on this object.
     */
    private Boolean isCancelLogin = false;
	
	/**
	 * The keywords are joined with SEPARATOR into markers such as "cmcccs|login_req"; in a portal
	 * reply the numeric result code follows the marker, closed by the next separator.
	 */
	private final String KEYWORD_CMCCCS = "cmcccs";
	private final String KEYWORD_LOGINREQ = "login_req";
    private final String KEYWORD_LOGINRES = "login_res";
    private final String KEYWORD_OFFLINERES = "offline_res";
	private final String SEPARATOR = "|";
	private final String PREFIX_HTTPS = "https";

	private final String strGuideUrl = "http://www.baidu.com";
	private final String strGuideHost = "www.baidu.com"; 
	private final String CMCC_PORTAL_URL = "https://203.0.113.10/wlan/index.php";
	/**
	 * Both URLs start at the default portal address and are replaced by a form action whenever the
	 * scraped form supplies a non-blank one.
	 */
	private String strLoginUrl = CMCC_PORTAL_URL;
	private String strLogoutUrl = CMCC_PORTAL_URL;
	private final String INDICATOR_REDIRECT_PORTALURL = "portalurl";
	
	private String INDICATOR_LOGIN_AC_NAME = "wlanacname";
	private String INDICATOR_LOGIN_USER_IP = "wlanuserip";
	/**
	 * Field names used for the credentials at the start of the login POST body.
	 */
	private String INDICATOR_LOGIN_USERNAME = "USER";
	private String INDICATOR_LOGIN_PASSWORD = "PWD";
	private final String CMCC_LOGINFORM_NAME = "loginform";
	/**
	 * -1 means no recorded failure; set to NETWORK_ERROR when a send fails, or to the portal's
	 * nonzero result code.
	 */
	private int cmccresCode = -1;

	private G3WLANHttp mHttp = new G3WLANHttp();

	/**
	 * Matches only form tags whose name equals formName exactly, with case significant, so the
	 * parser returns just the login form.
	 */
	private class FormFilter extends NodeClassFilter {

        private static final long serialVersionUID = 7347235619802963630L;
        private String formName = null;

		public FormFilter(String name) {
			super(FormTag.class);
			formName = name;
		}

		@Override
		public boolean accept(Node node) {
			if (super.accept(node)) {
				if (node instanceof FormTag) {
					FormTag form = (FormTag) node;
					if (formName != null & formName.equals(form.getFormName()))
						return true;
				}
			}
			return false;
		}
	}

	public int getRetryTime() {
		return retryTime;
	}

	public void setRetryTime(int retryTime) {
		this.retryTime = retryTime;
	}

	/**
	 * @return code: 1 for success, 2 if already logged in, -1 for login failure, 0 if cancelled
	 */
	public int login(String strUserName, String strPassword, int loginmode) {
		// first, get guide page
        if (checkCancel()) {
            Log.i("AuthenPortal", "cancelled before requestGuidePage.");
            Utils.writeLog("cancelled before requestGuidePage.");
            return 0;
        }
		// Each step stores its reply in mHttp, and the later steps read it back through
		// getResponse/getHost, so this order of calls must stay as it is.
		if (!requestGuidePage(strGuideUrl)) {
			Log.i("AuthenPortal", "Fail to get Guide Page html!");
			Utils.writeLog("Fail to get Guide Page html!");
			return -1;
		}
		
		// check current state
        if (checkCancel()) {
            Log.i("AuthenPortal", "cancelled before processGuideData.");
            Utils.writeLog("cancelled before processGuideData.");
            return 0;
        }
		// A reply that reaches the guide host unchanged means no portal intercepted it, so the
		// session is already up and code 2 is returned.
		if (checkIsLoginned(mHttp.getHost(), mHttp.getResponse())) {
			Log.i("AuthenPortal", "Already loginned!~");
			Utils.writeLog("Already loginned!~");
			return 2;
		}

		// process the guide page, and get params needed by redirect & login
		if (!processRedirectData(mHttp.getResponse())) {
			Log.i("AuthenPortal",
					"Fail to get Guide Parameters from Guide page!~");
			Utils.writeLog("Fail to get Guide Parameters from Guide page!~");
			return -1;
		}

		// do Authentication
        if (checkCancel()) {
            Log.i("AuthenPortal", "cancelled before requestAuth.");
            Utils.writeLog("cancelled before requestAuth.");
            return 0;
        }
		if (!requestAuth(strUserName, strPassword, loginmode)) {
			Log.i("AuthenPortal", "Fail to request Portal authentication!");
			Utils.writeLog("Fail to request Portal authentication!");
			return -1;
		}
		
		// process the response
		if (!parseLoginResponse(mHttp.getResponse())) {
			Log.i("AuthenPortal", "Invalid Login Response!");
			Utils.writeLog("Invalid Login Response!");
			return -1;
		}

        // A cancel that arrives after a successful login logs out again; 0 is returned only if
        // that logout succeeds, otherwise the session stays up and 1 is reported.
        if (checkCancel()) {
            Log.i("AuthenPortal", "cancelled after login success, ignore!");
            Utils.writeLog("cancelled after login success, ignore!");
            if(logout()) return 0;
        }

		return 1;
	}

	/**
	 * Sends the fields left in connParams by parseLoginResponse, so it needs a completed login on
	 * this object first.
	 */
	public boolean logout() {
		// do logout
		if (!requestLogout()) {
			Log.i("AuthenPortal", "Fail to logout request!");
			Utils.writeLog("Fail to logout request!");
			return false;
		}
		
		if(!parseLogoutResponseCmcc(mHttp.getResponse()))
			return false;

		return true;
	}

	public void cancelLogin() {
	    synchronized(this) {
	        isCancelLogin = true;
	    }
	}

    public void clearCancel() {
        synchronized(this) {
            isCancelLogin = false;
        }
    }
    
    private boolean checkCancel() {
        synchronized(this) {
            return isCancelLogin;
        }
    }
	
	/**
	 * A cancel ends this with false but leaves cmccresCode unchanged, whereas a failed send
	 * records NETWORK_ERROR.
	 */
	private boolean requestGuidePage(String strGuideUrl) {
		// only a single attempt is made
		for (int i = 0; i < retryTime; i++) {
            if (checkCancel()) {
                Utils.writeLog("cancelled in requestGuidePage.");
                break;
            }
			if (mHttp.sendDataGet(false, strGuideUrl))
				return true;
			else {
				cmccresCode = ErrorMessages.NETWORK_ERROR;
				break;
			}
		}
		return false;
	}

	/**
	 * Recurses once per redirect hop, fetching each location and testing the new page. It stops
	 * when a page holds the login-request marker (its form is parsed) or when no redirect location
	 * can be found.
	 */
	private boolean processRedirectData(String strGuideHtml) {
		Log.i("AuthenPortal", "guide response:\r\n" + strGuideHtml);
		Utils.writeLog("guide response:\r\n" + strGuideHtml);

		String keyword = KEYWORD_CMCCCS + SEPARATOR + KEYWORD_LOGINREQ;
		if (keyword != null && strGuideHtml.indexOf(keyword) != -1) {
			// The form named "loginform" supplies the POST target and hidden fields that
			// requestAuth will send.
			if (!extractParams_CMCC(strGuideHtml, CMCC_LOGINFORM_NAME))
				return false;
			else
				return true;
		}
		
		String redirectUrl = extractRedirectLocation(strGuideHtml);
		if (redirectUrl != null && redirectUrl.trim().length() > 0) {
            if (checkCancel()) {
                Utils.writeLog("cancelled before send redirect request in processRedirectData.");
                return false;
            }

			Log.i("AuthenPortal", "redirect url is:" + redirectUrl);
			if (!mHttp.sendDataGet(false, redirectUrl)) {
				cmccresCode = ErrorMessages.NETWORK_ERROR;
				return false;
			}

			// The redirect's reply replaces mHttp's response, so the recursion always examines the
			// newest page.
			return processRedirectData(mHttp.getResponse());
		}
		
		return false;
	}

	/**
	 * Comments are stripped first so that commented-out scripts or tags are not taken as
	 * redirects. The cases are then tried in order (form inputs, script assignment, nexturl tag),
	 * and the first non-null result wins.
	 */
	private String extractRedirectLocation(String strHTML) {
		String result = null;
		strHTML = removeComment(strHTML);

		// case one: portalurl, wlanacname and wlanuserip form inputs
        result = extractPortalUrl(strHTML);
		if(result == null) {
			// case two: window.location.href = "http://www.soso.com";
			result = extractHref(strHTML);
		}
	
		if (result == null){	
			// case three: <nextURL>...</nextURL>
			result = extractNextUrl(strHTML);
			
			if (result == null)
				return null;
		}
		
		return result;
	}

	private String extractPortalUrl(String strHTML) {
        Map<String, String> formParam = extractFormParams(strHTML);

        if(formParam.size() > 0) {
            String portalUrlParam = formParam.get(INDICATOR_REDIRECT_PORTALURL);
            String acname = formParam.get(INDICATOR_LOGIN_AC_NAME);
            String userip = formParam.get(INDICATOR_LOGIN_USER_IP);
            if(portalUrlParam != null && portalUrlParam.length() > 0 &&
                    acname != null && acname.length() > 0 &&
                    userip != null && userip.length() > 0) {
                StringBuffer sb = new StringBuffer(portalUrlParam);
                sb.append("?");
                sb.append(INDICATOR_LOGIN_AC_NAME).append("=").append(acname);
                sb.append("&");
                sb.append(INDICATOR_LOGIN_USER_IP).append("=").append(userip);
                return sb.toString();
            } else {
                return null;
            }
        }

        return null;
		
	}
	
	/**
	 * Reads the value assigned after the first "window.location.href". A double-quoted value runs
	 * to the next double quote; any other value runs to the next ";". Example: href = "a.php";
	 * gives a.php, and href=b.php; gives b.php.
	 */
	private String extractHref(String strHTML) {
		final String PREFIX = "window.location.href";
		final String ASSIGN = "=";
		final String QUOTATION = "\"";

		int index = strHTML.indexOf(PREFIX);
		if (index != -1) {
			strHTML = strHTML.substring(index + PREFIX.length());
			index = strHTML.indexOf(ASSIGN);
			// Ensures at least one character follows the "=" before taking the substring.
			if (index != -1 && index < strHTML.length() - 1) {
				strHTML = strHTML.substring(index + 1).trim();
				if (strHTML.length() > 0) {
					int start = 0, end = 0;
					if (strHTML.startsWith(QUOTATION)) {
						start = 1;
	
						// find index of the ending quotation
						end = strHTML.indexOf(QUOTATION, start);
					} else {
						// find index of ;
						end = strHTML.indexOf(";", start);
					}
	
					// Rejects both a missing terminator (end is -1) and an empty value such as ""
					// (end equals start).
					if (end > start)
						return strHTML.substring(start, end);
				}
			}
		}
	
		return null;
	}

	/**
	 * Finds the tags without regard to case by searching a lowercased copy, then cuts the original
	 * text between the first start tag and the first end tag.
	 */
	private String extractNextUrl(String strHTML) {
		final String START_TAG_NEXTURL = "<nexturl>";
		final String END_TAG_NEXTURL = "</nexturl>";

		int startindex = strHTML.toLowerCase().indexOf(START_TAG_NEXTURL);
		int endindex = strHTML.toLowerCase().indexOf(END_TAG_NEXTURL);
		if (startindex != -1 && endindex != -1)
			return strHTML.substring(startindex + START_TAG_NEXTURL.length(),
					endindex);
		else
			return null;
	}
	
	/**
	 * Treats the session as online only when the final host is the guide host and the page text
	 * also mentions that host.
	 */
	private boolean checkIsLoginned(String host, String strHtml) {
		if (strGuideHost.equalsIgnoreCase(host)
				&& strHtml.indexOf(strGuideHost) >= 0) {
			Log.i("AuthenPortal", "Already loginned!~");
			Utils.writeLog("Already loginned!~");
			return true;
		}
		return false;
	}

	private String removeComment(String s) {
		final String START = "<!--";
		final String END = "-->";

		// Splitting on the opening marker leaves each comment at the head of a piece; the text
		// after its first "-->" is kept. Example: "a<!--x-->b" splits into "a" and "x-->b" and is
		// rebuilt as "ab".
		String[] pieces = s.split(START);
		StringBuffer sb = new StringBuffer();
		for (String temp : pieces) {
			int index = temp.indexOf(END);
			if (index >= 0 && index + END.length() < temp.length())
				sb.append(temp.substring(index + END.length()));
			else
				sb.append(temp);
		}
		return sb.toString();
	}

	/**
	 * Only the first matching form is used. connParams is cleared before it is filled, so fields
	 * from an earlier page never mix with new ones.
	 */
	private boolean extractParams_CMCC(String strGuideHtml, String formName) {
		Parser htmlParser = Parser.createParser(removeComment(strGuideHtml), "gb2312");
		FormFilter filter = new FormFilter(formName);
		NodeList formList;
		try {
			formList = htmlParser.parse(filter);
			if (formList != null && formList.size() > 0) {
				Node node = formList.elementAt(0);
				FormTag form = (FormTag) node;
				connParams.clear();
				boolean isActionOK = true;

				// get <form> action
				String formAction = form.getFormLocation();
				// A missing or blank action only leaves "action" out; the method still returns
				// true and the caller falls back to the current login/logout URL.
				isActionOK &= (formAction != null);
				isActionOK &= (formAction.trim().length() > 0);
				if (isActionOK) {
					connParams.put("action", formAction.trim());
				}

				// get <input> name & value
				NodeList formInputs = form.getFormInputs();
				// Only inputs carrying both a name and a value are kept, trimmed, with name case
				// preserved; a repeated name keeps its last value.
				for (int i = 0; i < formInputs.size(); i++) {
					node = formInputs.elementAt(i);
					InputTag inputTag = (InputTag) node;
					String indName = inputTag.getAttribute("name");
					String indValue = inputTag.getAttribute("value");
					if (indName != null && indValue != null) {
						connParams.put(indName.trim(), indValue.trim());	
					}
				}

				return true;
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Gathers input tags from the whole page rather than from one form, with lowercased names. If
	 * parsing throws, whatever was gathered so far, possibly nothing, is returned.
	 */
	private Map<String, String> extractFormParams(String strHTML) {
	    Map<String, String> paramMap = new HashMap<String, String>();
		Parser htmlParser = Parser.createParser(strHTML, "gb2312");
	
		NodeClassFilter filter = new NodeClassFilter(InputTag.class);
		NodeList nodelist;
		try {
			nodelist = htmlParser.extractAllNodesThatMatch(filter);
			for (int i = 0; i < nodelist.size(); i++) {
                Node node = nodelist.elementAt(i);
                InputTag inputTag = (InputTag) node;
                String indName = inputTag.getAttribute("name");
                String indValue = inputTag.getAttribute("value");
                if (indName != null && indValue != null) {
                    paramMap.put(indName.trim().toLowerCase(), indValue.trim());
                }
            }

		} catch (ParserException e) {
			e.printStackTrace();
		}
		
		return paramMap;
	}

	private boolean requestAuth(String strUserName, String strPasswd, int loginmode) {
		StringBuffer buffRequest = new StringBuffer();
		boolean isOk = true;
	
		// construct POST url
		String strUrl = connParams.remove("action");
		isOk &= (strUrl != null && strUrl.trim().length() > 0);
		if (isOk)
			strLoginUrl = strUrl.trim();
		// The scheme of the target URL decides whether the send uses HTTPS.
		boolean needHTTPS = strLoginUrl.startsWith(PREFIX_HTTPS);
	
		// The body begins USER=<encoded name>&PWD=<encoded password>, and each remaining form
		// field is appended with "&". Field order follows HashMap iteration.
		buffRequest.append(INDICATOR_LOGIN_USERNAME).append("=")
				.append(Uri.encode(strUserName));
		buffRequest.append("&" + INDICATOR_LOGIN_PASSWORD + "=" + Uri.encode(strPasswd));
	
		Iterator<String> itor = connParams.keySet().iterator();
		while (itor.hasNext()) {
			String param_name = itor.next();
            // In random-password mode a "pwdtype" field, matched without regard to case, is sent
            // as 2 in place of its scraped value.
            if(param_name.equalsIgnoreCase("pwdtype") && loginmode == CMCCWLANAuthenticator.MODE_RANDOM_PWD) {
                buffRequest.append("&" + Uri.encode(param_name) + "=" + "2");
            } else {
                String param_value = connParams.get(param_name);
                buffRequest.append("&" + Uri.encode(param_name) + "=" + Uri.encode(param_value));
            }
		}
	
		Log.i("AuthenPortal", "login request: " + strLoginUrl);
        Utils.writeLog("login request: " + strLoginUrl + "?" + Utils.encode(buffRequest.toString().getBytes()));

		// only a single attempt is made
		for (int i = 0; i < retryTime; i++) {
            if (checkCancel()) {
                Utils.writeLog("cancelled before send login request in requestAuth.");
                break;
            }

			if (mHttp.sendDataPost(needHTTPS, strLoginUrl, buffRequest.toString()))
				return true;
			else {
				cmccresCode = ErrorMessages.NETWORK_ERROR;
				break;
			}
		}
	
		return false;
	}

	/**
	 * Makes one GET without retry. It reports true only when the guide page carries the
	 * login-request marker and also mentions "index.jsp".
	 */
	public boolean requestGuidePage2() {
		boolean success = false;
		Log.i("AuthenPortal", "requestGuidePage2");
		if (mHttp.sendDataGet(false, strGuideUrl)) {
			String strGuide= mHttp.getResponse();
			if (strGuide != null && strGuide.indexOf(KEYWORD_CMCCCS + SEPARATOR + KEYWORD_LOGINREQ) != -1) {
				if(strGuide.indexOf("index.jsp") >= 0) {
					Log.i("AuthenPortal", "Portal Strategy = guangdong");
                    Utils.writeLog("Portal Strategy = guangdong");
					success =  true;
				}
			}
		}
		
		return success;
	}
	
	/**
	 * Returns 1 if already online; -1 when there is no portal marker, no cookie, or a rejected or
	 * failed password request; -2 when the portal page lacks "index.jsp"; and 0 when the request
	 * is accepted.
	 */
	public int requestPassword(String userName) {
		Log.i("AuthenPortal", "requestPassword");
		final String url = "http://203.0.113.20:8080/bpss/dwr/call/plaincall/PasswordService.applyAutoPassword.dwr";

		// Retries the guide GET until one succeeds; if every attempt fails, the checks below read
		// whatever response mHttp still holds.
		for (int i = 0; i < retryTime; i++) {
		    if(mHttp.sendDataGet(false, strGuideUrl)) {
		        break;
		    }
		}
		String strGuide= mHttp.getResponse();
		
		if (checkIsLoginned(mHttp.getHost(), mHttp.getResponse())) {
           return 1;
	    }

        if (strGuide == null || strGuide.indexOf(KEYWORD_CMCCCS + SEPARATOR + KEYWORD_LOGINREQ) == -1) {
            return -1;
        }

        String indicator = "index.jsp";
        if(strGuide.indexOf(indicator) == -1) {
            return -2;
        }

        String cookie = mHttp.getCookie();
        if(cookie != null){
            Log.i("AuthenPortal", "got cookie=" + cookie);
        }else {
            return -1;
        }

		StringBuffer parameter = new StringBuffer();
		parameter.append("callCount=1");
		parameter.append("&page=/bpss/index.jsp");
		parameter.append("&c0-scriptName=PasswordService");
		parameter.append("&c0-methodName=applyAutoPassword");
		parameter.append("&c0-id=0");
		parameter.append("&c0-param0=string:").append(Uri.encode(userName));
		parameter.append("&batchId=0");

        // The session cookie is passed on under the name httpSessionId. Example: "JSESSIONID=abc"
        // adds "&httpSessionId=abc"; any other pairs in the cookie string are appended as they
        // stand.
        if(cookie.contains("PHPSESSID=") || cookie.contains("JSESSIONID=")) {

            Utils.writeLog("cookie=" + cookie);

            String httpsessid = cookie;
            if(httpsessid.contains("PHPSESSID="))
            {
                httpsessid = httpsessid.replace("PHPSESSID=", "httpSessionId=");
            }else {
                httpsessid = httpsessid.replace("JSESSIONID=", "httpSessionId=");
            }
            parameter.append("&").append(httpsessid);

        }

		parameter.append("&scriptSessionId=AED672BE6B0B51094F67F0FFB97EA33F661");

		Log.i("AuthenPortal", "send request to get password! ");
        Utils.writeLog("send request to get password! ");
		Log.i("AuthenPortal", "url=" + url);
        Utils.writeLog("url=" + url);
		Log.i("AuthenPortal", "parameters=" + parameter.toString());
        Utils.writeLog("parameters=" + parameter.toString());

		// A reply counts as accepted only when it is non-null, contains no "exception" in any
		// case, and does not contain the escaped error text.
		if (mHttp.sendDataPost(false, url, parameter.toString())) {
			String response = mHttp.getResponse();
			Log.e("AuthenPortal", "response=" + response);
            Utils.writeLog("request password response=" + response);
			
			// the escaped text reports an unsupported user type
			if (response != null && !response.toLowerCase().contains("exception")
					&& response.indexOf("\\u7528\\u6237\\u7C7B\\u578B\\u4E0D\\u652F\\u6301\\uFF1A") == -1) {
			    Log.i("AuthenPortal", "response is correct.");
                Utils.writeLog("response is correct.");
			    return 0;
			}
			Log.i("AuthenPortal", "response is not correct.");
            Utils.writeLog("response is not correct.");
		}
		return -1;
	}
	
	/**
	 * A result code of 0 means success; the reply page is then parsed again for the form that
	 * logout will post.
	 */
	private boolean parseLoginResponse(String strLoginResp) {
		Log.i("AuthenPortal", "login response:\r\n" + strLoginResp);
        Utils.writeLog("login response:\r\n" + strLoginResp);

		String keyword = KEYWORD_CMCCCS + SEPARATOR + KEYWORD_LOGINRES;
		if (keyword != null && strLoginResp.indexOf(keyword) != -1) {
			int resCode = getCMCCResponseCode(keyword, strLoginResp);
			if(resCode != 0){
				Utils.writeLog("Login failed! error code: " + resCode);
				cmccresCode = resCode;
				return false;
			} else {
			    // If no such form is found, connParams keeps the fields left from the login
			    // request, minus "action", and login still counts as successful.
			    if(!extractParams_CMCC(strLoginResp, CMCC_LOGINFORM_NAME)){
                    Log.i("AuthenPortal", "extract logout params failed.");
                    Utils.writeLog("extract logout params failed.");
                }
			}
		} else {
			Log.i("AuthenPortal", "Invalid Login response.");
            Utils.writeLog("Invalid Login response.");
			return false;
		}

		return true;
	}

	/**
	 * Builds the body from every remaining connParams entry joined by "&"; an empty map sends an
	 * empty body to the current strLogoutUrl.
	 */
	private boolean requestLogout() {

		StringBuffer buff = new StringBuffer();

		// construct POST url
		String strUrl = connParams.remove("action");
		if (strUrl != null && strUrl.trim().length() > 0)
			strLogoutUrl = strUrl.trim();
		boolean needHTTPS = strLogoutUrl.startsWith(PREFIX_HTTPS);
		Iterator<String> itor = connParams.keySet().iterator();
		if (itor.hasNext()) {
			String name = itor.next();
			String value = connParams.get(name);
			buff.append(Uri.encode(name)).append("=").append(Uri.encode(value));

			while (itor.hasNext()) {
				name = itor.next();
				value = connParams.get(name);
				buff.append("&" + Uri.encode(name) + "=" + Uri.encode(value));
			}
		}
		
		Log.i("AuthenPortal", "logout request: " + strLogoutUrl + "?" + buff);
        Utils.writeLog("logout request: " + strLogoutUrl + "?" + buff);

		// only a single attempt is made
		for (int i = 0; i < retryTime; i++) {
			if (mHttp.sendDataPost(needHTTPS, strLogoutUrl, buff.toString()))
				return true;
			else {
				cmccresCode = ErrorMessages.NETWORK_ERROR;
				break;
			}
		}	
		return false;
	}
	
	/**
	 * Reads and resets in one call. Example: after a failed send the first call returns
	 * NETWORK_ERROR and the next returns -1.
	 */
	public int getCmccresCode(){
		int code = cmccresCode;
		cmccresCode = -1;
		return code;
	}
	
	/**
	 * Callers check first that the keyword is present. Example: in "cmcccs|login_res|0|ok" the key
	 * becomes "cmcccs|login_res|", the text after it is "0|ok", and the value parsed up to the
	 * next "|" is 0. With no closing separator, or non-numeric text, the result is -1.
	 */
	private int getCMCCResponseCode(String keyword, String strRes) {
		int resCode = -1;
		String key = keyword;
		if (!key.endsWith(SEPARATOR)) key += SEPARATOR;
		int pos = strRes.indexOf(key) + key.length();
		String tmp = strRes.substring(pos);
		pos = tmp.indexOf(SEPARATOR);
		
		if (pos != -1) {
			tmp = tmp.substring(0, pos);
			try {
				resCode = Integer.valueOf(tmp);
			} catch (NumberFormatException e) {
				resCode = -1;
				Log.i("AuthenPortal", "Invalid response code: " + tmp);
				Utils.writeLog("Invalid response code: " + tmp);
			}
		}
		return resCode;
	}

	/**
	 * Repeats the guide GET up to retryTime times until one succeeds, then judges only that reply;
	 * false if every attempt fails or the host or body is null.
	 */
	public boolean isConnectedToInternet() {
		boolean result = false;
        for (int i = 0; i < retryTime; i++) {
            if(mHttp.sendDataGet(false, strGuideUrl)) {
                String strGuide= mHttp.getResponse();
                String host = mHttp.getHost();
                if(strGuide != null && host != null) {
                    result = checkIsLoginned(host, strGuide);
                }
                break;
            }
        }
		
        return result;
	}

	private boolean parseLogoutResponseCmcc(String strLogoutResp) {

		Log.i("AuthenPortal", "logout response:\r\n" + strLogoutResp);
        Utils.writeLog("logout response:\r\n" + strLogoutResp);

		if(strLogoutResp == "I/O error during system call") {
			return true;
		}
		
		// Logout succeeds only when the offline-result marker is followed by code 0; any other
		// code is stored for getCmccresCode.
		String keyword = KEYWORD_CMCCCS + SEPARATOR + KEYWORD_OFFLINERES;
		if (keyword != null && strLogoutResp.indexOf(keyword) != -1) {
			int resCode = getCMCCResponseCode(keyword, strLogoutResp);
			if(resCode != 0){
				Utils.writeLog("Logout failed! error code: " + resCode);
				cmccresCode = resCode;
				return false;
			}
		} else {
			Log.i("AuthenPortal", "Invalid Login response.");
            Utils.writeLog("Invalid Login response.");
			return false;
		}

		return true;
	}
}
