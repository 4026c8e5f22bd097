package com.seldenia.mmhatchforimg6486.net.down;

public class HttpURLParam
{
	private String _host;
	private String _port;
	private String _path;
	public HttpURLParam(String url)
	{
		int scope = url.indexOf("://");
		if(scope==-1) {
			scope = 0;
		}else {
			scope += "://".length();
		}
		
		// With no '/' after the host, the host runs to the end and the path is empty.
		int start = url.indexOf("/", scope);
		if(start==-1) {
			start = url.length();
		}
		_host = url.substring(scope, start);
		int port = _host.indexOf(":");
		if(port==-1) {
			_port = "80";
		}else {
			_port = _host.substring(port+1);
			_host = _host.substring(0,port);
		}
		_path = url.substring(start);
	}
	
    public String getHost() {
		return _host;
	}
	public String getPort() {
		return _port;
	}
	public String getPath() {
		return _path;
	}
}
