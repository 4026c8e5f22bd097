package com.seldenia.mmhatchforimg6486.util;

import java.nio.charset.StandardCharsets;

/**
 * Makes a whole URL safe for Uri.parse: URL syntax and existing %XX escapes stay, every other
 * character (spaces, Chinese text) is percent-encoded as UTF-8.
 */
public class URLEncoder {
	private static final String KEEP = "-_.~!*'();:@&=+$,/?#[]%";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String urlEncode(String url){
		if(url == null){
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < url.length(); i++){
			char c = url.charAt(i);
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| KEEP.indexOf(c) >= 0){
				sb.append(c);
				continue;
			}
			// a surrogate pair is one code point and is encoded together
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			for(byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)){
				sb.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
			}
			i = end - 1;
		}
		return sb.toString();
	}
}
