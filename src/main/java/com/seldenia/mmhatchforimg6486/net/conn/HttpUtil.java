/*
 * Checks that a string looks like an http or https URL, returning normally when it does and
 * throwing IllegalArgumentException when it lacks :// or an http prefix.
 */
package com.seldenia.mmhatchforimg6486.net.conn;

public class HttpUtil
{
	public static void isLegalHttpUrl(String httpurl)
	{
		int i = httpurl.indexOf("://");
		if ( i == -1 )
		{
			throw new IllegalArgumentException(httpurl
					+ " is not an right http url,no '://'");
		}
		else
		{
			if ( !httpurl.startsWith("http")
					&& !httpurl.startsWith("https") )
			{
				throw new IllegalArgumentException(httpurl
						+ " is not an right http url,no " + "\"" + "http"
						+ "\"");
			}

			return;
		}
	}
}
