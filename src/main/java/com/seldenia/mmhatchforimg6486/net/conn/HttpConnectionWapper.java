/*
 * Performs blocking GET and POST calls through HttpURLConnection, optionally through a WAP proxy,
 * and returns a Hashtable of header values and body bytes. Both request methods are synchronized
 * and write to the static conn and hashtable, so one request runs at a time. stopConn is not
 * synchronized, so it can disconnect that request from another thread. httpGet expects the body to
 * be a text section followed by an image section and splits it using the text-content-length
 * header. Timeouts are rethrown as SocketTimeoutException; other failures make the methods return
 * null.
 */
package com.seldenia.mmhatchforimg6486.net.conn;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * wap链接处理类
 *
 */
public class HttpConnectionWapper {


	/**
	 * Connection of the request in progress, kept static so stopConn can disconnect it.
	 */
	private static HttpURLConnection conn = null;
	/**
	 * Result table of the latest request. It is replaced at the start of each call and cleared by
	 * stopConn.
	 */
	private static Hashtable hashtable = null;
	
	/**
	 * get请求
	 * @param strGetUrl
	 * @param cmwap 是否cmwap网络
	 * @param requestHeaders 请求头参数
	 * @throws SocketTimeoutException 超时
	 */
	public static synchronized Hashtable httpGet(String strGetUrl,boolean cmwap,Hashtable requestHeaders) throws SocketTimeoutException{
		
		try{
			hashtable = new Hashtable();

			
			URL url = null;
			// In proxy mode the request goes to cmwapip plus the URL's path, and the real host and
			// port travel in the X-Online-Host header.
			if(cmwap){
				HttpURLParam urlparam = new  HttpURLParam(strGetUrl);
				String cmwapurl = cmwapip + urlparam.getPath();
				url = new URL(cmwapurl);
				
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setUseCaches(false);
				System.out.println("urlparam.getHost()=="+urlparam.getHost());
				conn.setRequestProperty("X-Online-Host",  urlparam.getHost()+":"+urlparam.getPort());
				
				Log.i("info", "start conn====");
				
			}else{
				url = new URL(strGetUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setUseCaches(false);
			}
			
			conn.setRequestMethod("GET");
			
			conn.setRequestProperty("Content-type", "text/xml;charset=UTF-8");
			
			// Caller headers are applied after Content-type, so an entry with the same key
			// replaces it. Keys and values must be Strings, or the cast throws and the method
			// returns null.
			if(requestHeaders != null){
				Enumeration enu = requestHeaders.keys();
				while(enu.hasMoreElements()){
					String key = (String) enu.nextElement();
					String value = (String)requestHeaders.get(key);
					conn.setRequestProperty(key, value);
				}
			}
			
			conn.setConnectTimeout(40000);//设置超时时间,单位为毫秒
			conn.setReadTimeout(40000);
			conn.connect();
			
			int responseCode = conn.getResponseCode();
			Log.i("info",strGetUrl+"===responseCode====" + responseCode);
			
			// A ytPhone header short-circuits the rest: the table holds only "phone", and the body
			// is not read.
			if(conn.getHeaderField("ytPhone")!=null)
			{
				hashtable.put("phone", conn.getHeaderField("ytPhone"));
				return hashtable;
			}
			// A missing DCMPStatusCode is reported as a timeout. Hashtable rejects null values, so
			// if DCMPChangeNotification or CurrentEventGeneratedTime is absent the put throws, and
			// the generic catch makes the method return null.
			if(conn.getHeaderField("DCMPStatusCode")==null){
				throw new SocketTimeoutException();
			} else {
				hashtable.put("DCMPChangeNotification", conn.getHeaderField("DCMPChangeNotification"));
				hashtable.put("CurrentEventGeneratedTime", conn.getHeaderField("CurrentEventGeneratedTime"));
				hashtable.put("code",conn.getHeaderField("DCMPStatusCode") );
			}
			
			//读取返回结果
			if (HttpURLConnection.HTTP_OK == responseCode) {
				
				int contentLength = conn.getContentLength();
				Log.i("info","contentLength=="+contentLength);
				
				String textContentLengthStr = conn.getHeaderField("text-content-length");//Text-content-length
				Log.i("info","textContentLength=="+textContentLengthStr);
				
				// With no body or no text-content-length header, the table holds just the three
				// header values.
				if(contentLength == 0 || textContentLengthStr == null ) return hashtable;
				
				int textContentLength = Integer.parseInt(textContentLengthStr);
				
				// An unknown Content-Length (-1) also fails this check, so only responses with a
				// declared length are split.
				if (contentLength < 0 || textContentLength < 0 || textContentLength > contentLength) {
					throw new IOException("invalid content length");
				}
				
				InputStream in = conn.getInputStream();
				
				byte[] buffer = new byte[10240];
				
				ByteArrayOutputStream bous = new ByteArrayOutputStream(); 
				int readLen = -1;
			
				while ((readLen = in.read(buffer)) != -1) {
					bous.write(buffer, 0, readLen);
				}
				
				byte[] data = bous.toByteArray(); 
				
				bous.close();
				
				if (textContentLength > data.length) {
					throw new IOException("invalid content length");
				}
				// Example: Content-Length 1000, text-content-length 200 and 1000 bytes read give
				// text bytes 0–199 and an 800-byte image from offset 200. If only 900 bytes
				// arrived, the image is 700 bytes. Bytes beyond Content-Length are dropped.
				int imageLength = Math.min(contentLength, data.length) - textContentLength;
				
				byte[] textData = new byte[textContentLength];
				ByteArrayInputStream bis = new ByteArrayInputStream(data, 0, textContentLength);
				bis.read(textData);
				bis.close();

				hashtable.put("textData", textData);
				
				byte[] imageData = new byte[imageLength];
				bis = new ByteArrayInputStream(data, textContentLength, imageLength);
				bis.read(imageData);
				bis.close();

				hashtable.put("imageData", imageData);
			}
			
		}catch(SocketTimeoutException e){
			throw new SocketTimeoutException();
		}
		catch(Exception e){
			// Any other failure, including the invalid-length IOException, discards partial
			// results and returns null.
			hashtable = null;
		}
		finally{
			// Disconnects on every path, including the early ytPhone return.
			if(conn != null){
				conn.disconnect();
			}
		}
		
		return hashtable;
	
	}
	/**
	 *<i><b>功能简述：post提交信息，返回结果</b></i>
	 *
	 *
	 * @param strPostUrl
	 * @param postData
	 * @param cmwap
	 * @param requestHeaders
	 * @throws SocketTimeoutException 超时
	 */
	public static synchronized Hashtable httpPost(String strPostUrl,byte[] postData,boolean cmwap,Hashtable requestHeaders) throws SocketTimeoutException{
		
		// Sends postData as the body, when it is not null, and on HTTP 200 stores the whole
		// response under "textData". Any other status returns an empty table. Failures other than
		// timeouts are printed and return null.
		try{
			hashtable = new Hashtable();
	
			URL url = null;
			if(cmwap){
				HttpURLParam urlparam = new  HttpURLParam(strPostUrl);
				String cmwapurl = cmwapip + urlparam.getPath();
				url = new URL(cmwapurl);
				
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				System.out.println(cmwapurl + "===urlparam.getHost()==" + urlparam.getHost());
				conn.setRequestProperty("X-Online-Host",  urlparam.getHost()+":"+urlparam.getPort());
				
			}else{
				url = new URL(strPostUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
			}
				
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("Content-type", "text/xml;charset=UTF-8");
			
			if(requestHeaders != null){
				Enumeration enu = requestHeaders.keys();
				while(enu.hasMoreElements()){
					String key = (String) enu.nextElement();
					String value = (String)requestHeaders.get(key);
					conn.setRequestProperty(key, value);
				}
			}
			
			conn.setConnectTimeout(40000);//设置超时时间
			conn.setReadTimeout(40000);
			conn.connect();
			
			// The body is written after connect() and before the response code is read.
			if(postData != null ){
			
				OutputStream out = conn.getOutputStream();
				
				out.write(postData);
				out.close();
			}
			
			int responseCode = conn.getResponseCode();
			Log.e("info", strPostUrl + "=====responseCode==" + responseCode);
			if (HttpURLConnection.HTTP_OK == responseCode) {
				
				//读取返回结果
				InputStream in = conn.getInputStream();
				
				byte[] buffer = new byte[10240];
				
				ByteArrayOutputStream bous = new ByteArrayOutputStream(); 
				int readLen = -1;
				while ((readLen = in.read(buffer)) != -1) {
					bous.write(buffer, 0, readLen);
				}
				
				byte[] data = bous.toByteArray();
				bous.close();
				
				hashtable.put("textData", data);
				Log.e("info", "==response data===" + data);
			}
			
			return hashtable;
		}catch(SocketTimeoutException e){
			throw new SocketTimeoutException();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
				
			if(conn != null){
				conn.disconnect();
			}
		}
		
		return null;
	
	}
	
	/**
	 * Disconnects the current connection and clears both static fields. Exceptions from disconnect
	 * are ignored.
	 */
	public static void stopConn(){
		try{
			if(conn != null){
				conn.disconnect();
			}
			conn = null;
			hashtable = null;
		}catch(Exception e){}
	}
	
	/**
	 * 代理服务器ip
	 */
	protected static String cmwapip = "http://10.0.0.172:80";
}
