/*
 * Builds an XML request string for each server command and sends it as a POST to HOST_URL, and
 * fetches raw image bytes with a GET. Each request method appends command, head and body elements
 * in a fixed order into a StringBuffer, logs the text, builds the POST with getPOSTCTWap, and
 * hands both to HttpConnection.postRequest, which returns the HttpData result. getGETCTWap and
 * getPOSTCTWap share one rule: when Config.ISCMWAP is set, the request goes to the fixed cmwapip
 * address with the real path, and the real host and port travel in the Host and X-Online-Host
 * headers; otherwise the URL is used unchanged.
 */
package com.seldenia.mmhatchforimg6486.net.conn;

import com.seldenia.mmhatchforimg6486.R;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.exception.ConnectionException;
import com.seldenia.mmhatchforimg6486.net.exception.NetWorkException;
import com.seldenia.mmhatchforimg6486.util.FileManager;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class HttpDataService
{

	/**
	 * Copied from Config.HOST_URL when the class loads; it is not final, so assigning it changes
	 * the target of every request method called afterwards.
	 */
	public static String HOST_URL = Config.HOST_URL;
	public static final String cmwapip = "http://10.0.0.172:80";
	public static final String cmwapip2 = "https://10.0.0.172:80";

	public static HttpGet getGETCTWap(String httpurl)
	{

		if ( Config.ISCMWAP )
		{
			HttpURLParam httpurlparam = new HttpURLParam(httpurl);
			String newHttpUrl = cmwapip + httpurlparam.getPath();
			HttpGet httpGet = new HttpGet(newHttpUrl);
			// The request URL now names cmwapip, so the real host and port are kept only in these
			// headers.
			httpGet.addHeader("Host", httpurlparam.getHost() + ":"
					+ httpurlparam.getPort());
			if ( httpurlparam.getPort() != null
					&& httpurlparam.getPort().equals("") )
				httpGet.addHeader("X-Online-Host", httpurlparam.getHost()
						+ ":" + httpurlparam.getPort());
			else
				httpGet.addHeader("X-Online-Host", httpurlparam.getHost()
						+ ":" + httpurlparam.getPort());
			return httpGet;
		}
		else
		{
			// Without ISCMWAP the URL is passed through as given, with no extra headers.
			return new HttpGet(httpurl);
		}
	}

	/**
	 * Same rewrite as getGETCTWap but producing a POST; every XML request method below builds its
	 * request through this with HOST_URL.
	 */
	public static HttpPost getPOSTCTWap(String httpurl)
	{

		if ( Config.ISCMWAP )
		{
			HttpURLParam httpurlparam = new HttpURLParam(httpurl);
			String newHttpUrl = cmwapip + httpurlparam.getPath();

			HttpPost httpPost = new HttpPost(newHttpUrl);
			
			httpPost.addHeader("Host", httpurlparam.getHost() + ":"
					+ httpurlparam.getPort());
			if ( httpurlparam.getPort() != null
					&& httpurlparam.getPort().equals("") )
				httpPost.addHeader("X-Online-Host", httpurlparam.getHost()
						+ ":" + httpurlparam.getPort());
			else
				httpPost.addHeader("X-Online-Host", httpurlparam.getHost()
						+ ":" + httpurlparam.getPort());
		
			return httpPost;
		}
		else
		{
			return new HttpPost(httpurl);
		}
	}

	/**
	 * 应用信息
	 * 
	 * @param requestId
	 * @param appId
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws NetWorkException
	 */
	public static HttpData appInfoRequest(String requestId, int appId)
			throws ClientProtocolException, IOException, NetWorkException
	{
		// The app-info request has a head and no body, with command, customua, clientversion and
		// appid in that order.
		StringBuffer requestSB = new StringBuffer("<request>");
		requestSB.append("<command>").append(requestId)
				.append("</command>");
		requestSB.append("<head>");

		// Reads a string resource through Config.sAppContext, so that context must be set before
		// this is called.
		requestSB
		.append("<customua>" + Config.sAppContext.getString(R.string.version) + "</customua>");
		requestSB.append("<clientversion>")
				.append(Config.CLIENT_VERSION).append("</clientversion>");
		requestSB.append("<appid>")
				.append(appId).append("</appid>");
		requestSB.append("</head>");
		requestSB.append("</request>");

		HttpPost httpRequest = getPOSTCTWap(HOST_URL);
		// The full request text is logged before sending, prefixed by the command id.
		FileManager.log(requestId + "请求报文：" + requestSB.toString());

		// Nothing is caught here; ClientProtocolException, IOException and NetWorkException from
		// the send reach the caller.
		return HttpConnection.postRequest(httpRequest, requestSB.toString());
	}
	/**
	 * The elements for startNum, count and isDetails are left out when the value is null. isDetails
	 * is sent as <isdetails>.
	 */
	public static HttpData contentsRequest(String requestId, int appId, String appType,
			String startNum, String count, String isDetails)
			throws ClientProtocolException, IOException, NetWorkException
	{
		StringBuffer requestSB = new StringBuffer("<request>");
		requestSB.append("<command>").append(requestId)
				.append("</command>");
		//head
		requestSB.append("<head>");
		// appid and apptype are always written; a null appType becomes the text null, because
		// StringBuffer.append writes a null String that way.
		requestSB.append("<appid>").append(appId)
				.append("</appid>");
		requestSB.append("<apptype>").append(appType)
				.append("</apptype>");
		requestSB.append("</head>");
		//body
		requestSB.append("<body>");
		if ( startNum != null )
		{
			requestSB.append("<start>").append(startNum)
					.append("</start>");
		}
		if ( count != null )
		{
			requestSB.append("<count>").append(count)
					.append("</count>");
		}
		
		if ( isDetails != null )
		{
			requestSB.append("<isdetails>").append(isDetails)
					.append("</isdetails>");
		}
		requestSB.append("</body>");
		requestSB.append("</request>");

		HttpPost httpRequest = getPOSTCTWap(HOST_URL);
		FileManager.log(requestId + "请求报文：" + requestSB.toString());

		return HttpConnection.postRequest(httpRequest, requestSB.toString());

	}
	
	/**
	 * appid and newsid are written twice, once in the head and once in the body.
	 */
	public static HttpData simpleAppInfoRequest(String requestId, int appId, String newsId, String extra)
	throws ClientProtocolException, IOException, NetWorkException
{
		StringBuffer requestSB = new StringBuffer("<request>");
		requestSB.append("<command>").append(requestId)
			.append("</command>");
		requestSB.append("<head>");
		requestSB.append("<appid>").append(appId)
			.append("</appid>");
		requestSB.append("<newsid>").append(newsId)
			.append("</newsid>");
	
		requestSB.append("</head>");
		//body
		requestSB.append("<body>");
		requestSB.append("<appid>").append(appId)
			.append("</appid>");
		requestSB.append("<newsid>").append(newsId)
			.append("</newsid>");
		requestSB.append("</body>");
		requestSB.append("</request>");
	
		HttpPost httpRequest = getPOSTCTWap(HOST_URL);
		// Logs to standard output rather than through FileManager.log as the other request methods
		// do.
		System.out.println(requestId + "请求报文：" + requestSB.toString());
	
		return HttpConnection.postRequest(httpRequest, requestSB.toString());
	}

	public static HttpData commitCommentRequest(String requestId, int appId, String appType, String contentId,
			String content, String topUrl, String downUrl)
			throws ClientProtocolException, IOException, NetWorkException
	{
		// The only request here that starts with an XML declaration naming UTF-8; the others begin
		// directly with <request>.
		StringBuffer requestSB = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>");
		requestSB.append("<command>").append(requestId)
				.append("</command>");
		requestSB.append("<head>");
		requestSB.append("<appid>").append(appId)
				.append("</appid>");
		requestSB.append("<apptype>").append(appType)
				.append("</apptype>");
		requestSB.append("</head>");
		requestSB.append("<body>");	
		// Body elements follow the order top, down, contentid, content, and each is left out when
		// its argument is null, so any subset can be sent, down to an empty body.
		if (topUrl != null)
		{
			requestSB.append("<top>").append(topUrl)
					.append("</top>");
		}
		if (downUrl != null)
		{
			requestSB.append("<down>").append(downUrl)
				    .append("</down>");
		}
		if (contentId != null)
		{
			requestSB.append("<contentid>").append(contentId)
				    .append("</contentid>");
		}
		if (content != null)
		{
			// The comment text sits in a CDATA section, so characters such as < and & in it need
			// no escaping.
			requestSB.append("<content>").append("<![CDATA[")
				    .append(content).append("]]>").append("</content>");
		}
		requestSB.append("</body>");
		requestSB.append("</request>");

		HttpPost httpRequest = getPOSTCTWap(HOST_URL);
		FileManager.log(requestId + "请求报文：" + requestSB.toString());

		return HttpConnection.postRequest(httpRequest, requestSB.toString());

	}
	/*
	 * 获取评论
	 */
	public static HttpData commentRequest( String requestId,int appId, String appType, String contentId, 
			String startNum,String count )
			throws ClientProtocolException, IOException, NetWorkException
	{
		StringBuffer requestSB = new StringBuffer("<request>");
		requestSB.append("<command>").append(requestId)
				.append("</command>");
		requestSB.append("<head>");
		requestSB.append("<appid>").append(appId)
				.append("</appid>");
		requestSB.append("<apptype>").append(appType)
				.append("</apptype>");
		requestSB.append("</head>");
			requestSB.append("<body>");	
		// contentid, start and count are each optional and written in that order; with all three
		// null the body is empty.
		if (contentId != null)
		{
			requestSB.append("<contentid>").append(contentId)
					.append("</contentid>");
		}
		if ( startNum != null )
		{
			requestSB.append("<start>").append(startNum)
					.append("</start>");
		}
		if ( count != null )
		{
			requestSB.append("<count>").append(count)
					.append("</count>");
		}
		
		requestSB.append("</body>");
		requestSB.append("</request>");

		HttpPost httpRequest = getPOSTCTWap(HOST_URL);
		FileManager.log(requestId + "请求报文：" + requestSB.toString());
		return HttpConnection.postRequest(httpRequest, requestSB.toString());
	}
	/*
	 * 意见建议
	 */
	public static HttpData adviceRequest(String requestId, int appId, String appType,
			String content) throws ClientProtocolException, IOException, NetWorkException
	{
		StringBuffer requestSB = new StringBuffer("<request>");
		requestSB.append("<command>").append(requestId)
			.append("</command>");
		//head
		requestSB.append("<head>");
		requestSB.append("<appid>").append(appId)
			.append("</appid>");
		requestSB.append("<apptype>").append(appType)
			.append("</apptype>");
		requestSB.append("</head>");
		//body
		requestSB.append("<body>");
		// Unlike commitCommentRequest, content is written unconditionally; a null content sends
		// the text null inside the CDATA section.
		requestSB.append("<content>").append("<![CDATA[")
		    .append(content).append("]]>").append("</content>");	
		requestSB.append("</body>");
		requestSB.append("</request>");
		HttpPost httpRequest = getPOSTCTWap(HOST_URL);
		FileManager.log(requestId + "请求报文：" + requestSB.toString());

		return HttpConnection.postRequest(httpRequest, requestSB.toString());
	}

	/*	
	 * 下载图片
	 * @param url
	 * @return
	 * @throws ConnectionException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws NetWorkException
	 */
	public static byte[] getResource(String url) throws ConnectionException,
			IllegalStateException, IOException, NetWorkException
	{
		// Uses getGETCTWap, so image downloads follow the same ISCMWAP rewrite as the XML
		// requests.
		HttpGet httpRequest = getGETCTWap(url);
		return HttpConnection.getImageResource(httpRequest);
	}
}
