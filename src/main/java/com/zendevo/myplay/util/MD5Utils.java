/*
 * Hashes a string's bytes, taken in the platform default charset, with MD5 and returns the
 * 32-character uppercase hex form, or an empty string when MD5 is unavailable.
 */
package com.zendevo.myplay.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	/**
	 * 对字符串做摘要，返回大写的十六进制字符串
	 * 
	 * @param password
	 * @return
	 */
	public static String encode(String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");

			// 传递一个byte数组，返回一个加密以后的byte数组
			byte[] result = digest.digest(password.getBytes());

			StringBuilder sb = new StringBuilder();
			for (byte b : result) {
				// 将每个字节进行&运算，这样就会把所有的byte都转换为int
				int number = b & 0xff;

				// 将int进行转换成16进制
				String str = Integer.toHexString(number);

				// Pads single-digit values: byte 0x0A becomes 10, toHexString gives "a", padding
				// makes "0a", and the final result shows "0A".
				if (str.length() == 1) {
					sb.append("0");
				}
				sb.append(str);
			}

			return sb.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}

	public boolean equas(Object o) {
		return false;
	}

}
