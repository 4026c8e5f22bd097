/*
 * Reversibly scrambles a string by XOR-ing its bytes with a repeating key and writing the result
 * as lowercase hex. Decrypt parses that hex and XORs again with the same key, which restores the
 * original bytes. Both directions use the platform default charset.
 */
package com.seldenia.mmhatchforimg6486.util;

public class XorHexUtil {

	static private final char[] hexDigits =  {'0', '1', '2', '3', '4', '5',
		'6', '7', '8','9', 'a', 'b','c', 'd', 'e', 'f'} ;

	/**
	 * 加密
	 * @param key
	 * @param value
	 * @return
	 */
	public static String encrypt(String key, String value) {
		System.out.println("加密");
		String val = xorToHex(key,value);
		System.out.println("手机号码密文:" + val);
		return val;
	}

	/**
	 * 解密
	 * @param key
	 * @param value
	 * @return
	 */
	public static String decrypt(String key, String value) {
		System.out.println("解密value="+value);
		byte[] decrypted = xOr(key,hexToBytes(value));
		return new String(decrypted);
	}

	private static byte[] xOr(String key, byte[] data) {

		byte[] myKey = key.getBytes();

		int len = 0;
		byte[] temp;
		for(int i = 0 ; i < myKey.length; i++){
		} 

		len = data.length;

		temp = new byte[len];
		for(int i=0; i<len; i++){
			// The key repeats by index modulo its length, so a 3-byte key is applied as key[0],
			// key[1], key[2], key[0], and so on.
			temp[i] = (byte)(data[i] ^ myKey[i%myKey.length]);
		}

		return temp;
	}

	/**
	 * 获取key与源数据异或结果
	 * @param key
	 * @param data
	 * @return
	 */
	private static String xorToHex(String key, String data) {

		byte[] bytes = data.getBytes();
		for(int i = 0 ; i < bytes.length; i++){
		} 

		bytes = xOr(key, bytes);
		bytes = bytesToHex(bytes).getBytes();
		return new String(bytes);
	}

	/**
	 * 将二进制数组转十六进制字符串
	 * @param raw
	 * @return String
	 */
	private static String bytesToHex(byte[] raw) { 
		StringBuffer ret = new StringBuffer(); 
		for (int i=0; i < raw.length; i++) { 
			int b = raw[i]; 
			if (b < 0) {
				b += 256;
			}
			ret.append(hexDigits[b >>> 4]);
			ret.append(hexDigits[b % 16]);
		} 
		return ret.toString(); 
	}

	/**
	 * 解密字符串处理
	 * @param hexStr
	 * @return byte[]
	 */
	private static byte[] hexToBytes(String hexStr) {
		String str = "0123456789abcdef";
		char[] hexs = hexStr.toCharArray();
		byte[] bytes = new byte[hexStr.length() / 2];
		int n;
		for (int i = 0; i < bytes.length; i++) {
			// Only lowercase hex digits are found in str; each pair maps as high * 16 + low, e.g.
			// "4a" gives 74, and an odd final character is dropped because the array holds length
			// / 2 bytes.
			n = str.indexOf(hexs[2 * i]) * 16;
			n += str.indexOf(hexs[2 * i + 1]);
			bytes[i] = (byte) (n & 0xff);
		}
		return bytes;
	}
}
