package com.zendevo.myplay.util;

import java.security.MessageDigest;

/** 
* Utility class for generating hexadecimal digest strings. 
*/ 
public class HexDigestUtils { 
	
	// The hex digits for converting digests to hex strings.
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Return a hexadecimal digest String for the given String.
	 */
	public static String hexDigest(String source) {
		try {
			return hexDigest(source.getBytes());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Return a hexadecimal digest String for the given byte array.
	 */
	public static String hexDigest(byte[] bytes) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			byte[] digest = md.digest();
			int i;
			char[] buf = new char[32];
			for (int j = 0; j < 16; j++) {
				i = digest[j];
				buf[j * 2] = HEX_DIGITS[(i >>> 4) & 0x0F];
				buf[j * 2 + 1] = HEX_DIGITS[i & 0x0F];
			}
			return new String(buf);
		} catch (Exception e) {
		}
		return null;
	}



}
