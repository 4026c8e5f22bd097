package com.zentezo.g3wlan.client;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP(S) requests of the portal client. Redirects are followed; the response, the host of the page
 * reached and its cookies are kept until the next request. Java's proxy settings apply.
 */
public class G3WLANHttp {
	private static final int TIMEOUT = 15000;
	private String response;
	private String host;
	private String cookie;

	/** @param https whether the page is an https one; the URL's scheme picks the transport */
	public boolean sendDataGet(boolean https, String strUrl) {
		return send(strUrl, null);
	}

	public boolean sendDataPost(boolean https, String strUrl, String data) {
		return send(strUrl, data);
	}

	public String getResponse() {
		return response;
	}

	public String getHost() {
		return host;
	}

	/** name=value pairs of the last response's Set-Cookie headers, or null */
	public String getCookie() {
		return cookie;
	}

	private boolean send(String strUrl, String data) {
		response = null;
		host = null;
		cookie = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (data != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(data.getBytes("UTF-8"));
				}
			}
			int code = conn.getResponseCode();
			InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			response = in == null ? "" : read(in, charset(conn.getContentType()));
			host = conn.getURL().getHost();
			for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
				if ("Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
					String c = conn.getHeaderField(i).split(";", 2)[0].trim();
					cookie = cookie == null ? c : cookie + "; " + c;
				}
			}
			return code < HttpURLConnection.HTTP_BAD_REQUEST;
		} catch (IOException e) {
			Log.i("G3WLANHttp", strUrl + ": " + e);
			Utils.writeLog("http error: " + strUrl + ": " + e);
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String charset(String contentType) {
		int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		return i < 0 ? "UTF-8" : contentType.substring(i + 8).split(";")[0].trim();
	}

	private static String read(InputStream in, String charset) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;)
				bos.write(buf, 0, n);
			return bos.toString(charset);
		}
	}
}
