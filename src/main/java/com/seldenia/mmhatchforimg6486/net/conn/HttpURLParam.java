package com.seldenia.mmhatchforimg6486.net.conn;

public class HttpURLParam
{
	private String _host;
	private String _port;
	private String _path;

	public HttpURLParam(String url)
	{
		int scheme = url.indexOf("://");

		if ( scheme == -1 )
			scheme = 0;
		else
			scheme += 3;

		// With no '/' after the host, the host runs to the end and the path is empty.
		int path = url.indexOf('/', scheme);
		if ( path == -1 )
			path = url.length();
		_host = url.substring(scheme, path);
		int port = _host.indexOf(':');
		if ( port == -1 )
			_port = "80";
		else
		{
			_port = _host.substring(port + 1);
			_host = _host.substring(0, port);
		}
		_path = url.substring(path);
	}

	public String getHost()
	{
		return _host;
	}

	public String getPort()
	{
		return _port;
	}

	public String getPath()
	{
		return _path;

	}
}
