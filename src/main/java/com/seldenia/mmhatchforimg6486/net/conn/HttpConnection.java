/*
 * Sends GET and POST requests with Apache HttpClient and returns the result in an HttpData, or as
 * raw bytes for images. Each request method builds a fresh DefaultHttpClient with its own timeouts
 * and executes the request. It then reads the entity through one of three readers:
 * retrieveInputStream for plain bodies, gzipInputStream for possibly gzip-compressed text, and
 * readEntityBytes for binary data. The request is aborted in finally, so the connection is
 * released on every path. printResponseHeader copies two custom length headers into HttpData while
 * logging them. Every member is static, and no state carries over between calls.
 */
package com.seldenia.mmhatchforimg6486.net.conn;

import android.util.Log;

import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.exception.NetWorkException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpConnection {
	private static final String TAG="HttpConnection";
	/**
	 * Timeouts in milliseconds: 20 s for GET, and 30 s for the POST paths and the image fetch.
	 */
	public static final Integer DEFAULT_GET_REQUEST_TIMEOUT= 20000;
	public static final Integer DEFAULT_POST_REQUEST_TIMEOUT = 30000;
	
	/**
	 * Connection timeout in milliseconds, put on the base params by getImageResource and
	 * postRequestCommon. The client-level values set afterwards store the same key.
	 */
	public static final int HTTP_TIMEOUT=20000;
	 //文件缓存区  
    private static final int MAX_BYTE=10240;
    
    
	/**
	 * Executes a GET and returns its body in an HttpData. A timeout or socket error from execute
	 * is only printed, so the caller gets an HttpData with no byte array and the default status
	 * code "-1" instead of an exception.
	 */
	public static HttpData getRequest(HttpGet request)
		throws ClientProtocolException, IOException, NetWorkException {
		HttpData httpData = new HttpData();
		try {
			request.addHeader("Content-Type", "text/xml; charset=utf-8");
			
			printGetRequestHeader(request);
			BasicHttpParams basicHttpParams = new BasicHttpParams();

			HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
			// Both the connect timeout and the read timeout are DEFAULT_GET_REQUEST_TIMEOUT (20
			// s).
			httpClient.getParams().setIntParameter(
					"http.connection.timeout",
					DEFAULT_GET_REQUEST_TIMEOUT);
			httpClient.getParams().setIntParameter("http.socket.timeout",
					DEFAULT_GET_REQUEST_TIMEOUT);
			HttpResponse response = httpClient.execute(request);

			printResponseHeader(response, httpData);
			// After a completed exchange the code reads null rather than the default "-1".
			httpData.setStatusCode(null);

			byte[] result = retrieveInputStream(response.getEntity());
			if(null != result){
				// httplength records the number of bytes actually read, as a decimal string, not
				// the Content-Length header value.
				httpData.setHttplength(Integer.toString(result.length));
			}
		
			httpData.setByteArray(result);
			if (result != null) {
				Log.v(TAG, "--------Response Data " + new String(result, "utf-8"));
			} else {
				Log.v(TAG, "--------Response Data");
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} finally {
			// Aborting in finally releases the connection on every path, including after a full
			// read.
			request.abort();
		}

		return httpData;
	}
	
	
	public static void printGetRequestHeader(HttpGet get){
		Log.v(TAG,"URL="+get.getURI());
		Header[] headers=get.getAllHeaders();
		for(int i=0;i<headers.length;i++){
			Log.v("HttpConnection Get Request",headers[i].getName()+" :  "+headers[i].getValue());
		}	
	}
	
	public static void printPostRequestHeader(HttpPost post){
		Log.v(TAG,"URL="+post.getURI());
		Header[] headers=post.getAllHeaders();
		for(int i=0;i<headers.length;i++){
			Log.v("HttpConnection Post Request",headers[i].getName()+" :  "+headers[i].getValue());
		}	
	}
	

	/**
	 * Logs every response header and copies the two custom length headers into httpData. Matching
	 * is case-sensitive, so a header named "dcmp-content-length" is not copied. Unparsable values
	 * leave the HttpData fields as they were.
	 */
	public static void printResponseHeader(HttpResponse response,HttpData httpData){
		Header[] headers=response.getAllHeaders();
		for(int i=0;i<headers.length;i++){
			String strName=headers[i].getName();
			String strValue=headers[i].getValue();
			Log.d("HttpConnection Response",strName+" :  "+strValue);
			Log.d("aa",strName+" :  "+strValue);
			if("DCMP-content-length".equals(strName)){
				httpData.set_dcmpContentLength(strValue);
			}
			else if("Text-content-length".equals(strName))
			{
				httpData.set_textContentLength(strValue);
			}
		}		
	}
	
	
	/**
	 * Fetches binary content with the Config.UA value in a "UA" header and returns the whole body,
	 * or null if reading fails. A timeout is printed and rethrown.
	 */
	public static byte[] getImageResource(HttpGet request)
			throws IllegalStateException, IOException, NetWorkException {
		try {
			request.addHeader("UA", Config.UA);
			BasicHttpParams basicHttpParams = new BasicHttpParams();
			// The client params set below store this same key with the 30 s POST value.
			HttpConnectionParams.setConnectionTimeout(basicHttpParams, HttpConnection.HTTP_TIMEOUT);

			HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
			httpClient.getParams().setIntParameter(
					"http.connection.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);
			httpClient.getParams().setIntParameter("http.socket.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);
			HttpResponse response = httpClient.execute(request);
			return readEntityBytes(response.getEntity());
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw e;
		} finally {
			request.abort();
		}
	}

	/**
	 * Reads the whole entity into memory in 1 KB chunks. A Content-Length of 0 returns null
	 * without reading. An unknown length (-1) still reads to end of stream. Read errors are logged
	 * and yield null.
	 */
	public static byte[] retrieveInputStream(HttpEntity entity) {
		InputStream is = null;
		ByteArrayOutputStream bao = null;
		byte[] data = null;
		try {
			is = entity.getContent();
			int length = (int) entity.getContentLength();
			if (length != 0) {
				bao = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int readLen = -1;
				while ((readLen = is.read(buffer)) != -1) {
					bao.write(buffer, 0, readLen);
				}
				data = bao.toByteArray();
				is.close();
				bao.close();
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
		} catch (IllegalStateException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		return data;
	}

	// get responsedata
	protected static byte[] gzipInputStream(HttpEntity entity) {
		// Decodes the body as text, inflating it first when Content-Encoding lists gzip, then
		// returns the text encoded in the platform default charset. Any exception yields null.
		byte[] bytes = null;
		InputStream inStream = null;
		InputStreamReader inStreamReader = null;
		BufferedReader in = null;
		GZIPInputStream gin = null;

		try {
			inStream = entity.getContent();
			Header header = entity.getContentEncoding();
			if (header != null) {
				HeaderElement[] codecs = header.getElements();
				for (int i = 0; i < codecs.length; i++) {
					// Element names compare case-insensitively, so "GZIP" and "gzip" both select
					// the inflating stream.
					if (codecs[i].getName().equalsIgnoreCase("gzip")) {
						gin = new GZIPInputStream(inStream);
						break;
					}
				}
			}
			// Both branches decode with the platform default charset.
			if (gin != null) {
				inStreamReader = new InputStreamReader(gin);
			} else {
				inStreamReader = new InputStreamReader(inStream);
			}

			in = new BufferedReader(inStreamReader);
			String line = "";
			StringBuffer xml = new StringBuffer();
			// readLine drops line terminators, so a body "<a>\n<b>" comes back as "<a><b>".
			while ((line = in.readLine()) != null) {
				xml.append(line);
			}
			in.close();
			inStreamReader.close();
			if (gin != null) {
				gin.close();
			}
			inStream.close();
			bytes = xml.toString().getBytes();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}
	/**
	 * 获取图片
	 * @param entity
	 * @return
	 */
	protected static byte[] readEntityBytes(HttpEntity entity) {
		// Reads the entire stream in MAX_BYTE (10 KB) chunks, with no size limit and no
		// Content-Length check. Any exception yields null.
		byte[] bytes = null;
	
		
		InputStream inStream = null;
		ByteArrayOutputStream bous = null;

		try {
			inStream = entity.getContent();
			
			bous = new ByteArrayOutputStream(); 
			byte[] buffer = new byte[MAX_BYTE];
			int readLen = -1;
			while ((readLen = inStream.read(buffer)) != -1) {
				bous.write(buffer, 0, readLen);
			}
			
			bytes = bous.toByteArray();
	
			
			bous.close();
			inStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}


	// returns true and stores the code when it is "0000"
	public static boolean parseStatusCode(HttpData httpData, String statusCode) {
		boolean flag = false;

		// Any other value, null included, returns false and leaves httpData's status code
		// unchanged.
		if ( "0000".equals(statusCode) ) {
			httpData.setStatusCode(statusCode);
			flag = true;
		}
		return flag;
	}

	/**
	 * Posts an XML string and returns the response. On HTTP 200 the gzip-aware text reader fills
	 * the byte array. On any other status only the status code is set, as a string such as "404",
	 * and the byte array stays null. Socket errors and timeouts are rethrown as new exceptions
	 * without the original message.
	 */
	public static HttpData postRequest(HttpPost httpPost, String xml)
			throws ClientProtocolException, IOException, NetWorkException {

		HttpData httpData = new HttpData();
		try {
			httpPost.addHeader("Content-Type", "text/xml; charset=utf-8");
			httpPost.addHeader("Connection", "Keep-Alive");
			httpPost.addHeader("User-Agent", "Openwave");
			
			// Asking for gzip is why the body is read through gzipInputStream below.
			httpPost.addHeader("Accept-Encoding", "gzip");
			StringEntity entity = new StringEntity(xml, "UTF-8");
			httpPost.setEntity(entity);

			printPostRequestHeader(httpPost);
			BasicHttpParams basicHttpParams = new BasicHttpParams();
			// This is the same key as the client-level connection timeout set just after, which
			// stores 30 s.
			HttpConnectionParams.setConnectionTimeout(
					basicHttpParams,
					DEFAULT_GET_REQUEST_TIMEOUT);

			HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
			httpClient.getParams().setIntParameter(
					"http.connection.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);
			httpClient.getParams().setIntParameter("http.socket.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// A null response goes to the caller through the same SocketTimeoutException path as a
			// real timeout.
			if (httpResponse == null) {
				throw new SocketTimeoutException();
			}
				int responseCode = httpResponse.getStatusLine().getStatusCode();
				if (responseCode == HttpStatus.SC_OK) {
					HttpEntity responseEntity = httpResponse.getEntity();
					byte[] bytes = gzipInputStream(responseEntity);
					httpData.setByteArray(bytes);
				} else {
					httpData.setStatusCode("" + httpResponse.getStatusLine().getStatusCode());
				}

		} catch (SocketException e) {
			e.printStackTrace();
			throw new SocketException();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw new SocketTimeoutException();
		} finally {
			httpPost.abort();
		}

		return httpData;
	}

	/**
	 * Same flow as postRequest but without requesting gzip, so a 200 body is read as raw bytes by
	 * readEntityBytes. Exceptions are rethrown without being printed.
	 */
	public static HttpData postRequestCommon(HttpPost request, String params)
			throws ClientProtocolException, IOException, NetWorkException {
		HttpData httpData = new HttpData();
		try {
			request.addHeader("Content-Type", "text/xml; charset=utf-8");
			request.addHeader("Connection", "Keep-Alive");
			request.addHeader("User-Agent", "Openwave");
			StringEntity entity = new StringEntity(params, "UTF-8");
			request.setEntity(entity);

			printPostRequestHeader(request);
			BasicHttpParams basicHttpParams = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(basicHttpParams, HTTP_TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
			httpClient.getParams().setIntParameter(
					"http.connection.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);
			httpClient.getParams().setIntParameter("http.socket.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);
			HttpResponse response = httpClient.execute(request);

			if (response == null) {
				throw new SocketTimeoutException();
			}
				int responseCode = response.getStatusLine().getStatusCode();
				if (responseCode == HttpStatus.SC_OK) {
					byte[] resData=readEntityBytes(response.getEntity());
					httpData.setByteArray(resData);
				}
				else {
					httpData.setStatusCode("" + response.getStatusLine().getStatusCode());
				}

		} catch (SocketException e) {
			throw new SocketException();
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} finally {
			request.abort();
		}

		return httpData;
	}

	/** OMS 向 ping */
	public static int omsNetPing() throws ClientProtocolException, IOException, NetWorkException {
		// Checks that Config.HOST_URL is reachable with a GET using short timeouts (3 s connect, 2
		// s read). Returns the HTTP status code, or -1 when the connection times out or fails at
		// socket level.
		HttpGet request = new HttpGet(Config.HOST_URL);
		int responseCode = -1;

		try {
			request.addHeader("Content-Type",
					"text/xml; charset=utf-8");

			printGetRequestHeader(request);
			BasicHttpParams basicHttpParams = new BasicHttpParams();

			HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
			httpClient.getParams().setIntParameter("http.connection.timeout", 3000);
			httpClient.getParams().setIntParameter("http.socket.timeout", 2000);
			HttpResponse httpResponse = httpClient.execute(request);
			responseCode = httpResponse.getStatusLine().getStatusCode();

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} finally {
			request.abort();
		}

		return responseCode;
	}
}
