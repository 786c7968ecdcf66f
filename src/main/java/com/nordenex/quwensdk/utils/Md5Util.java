/*
 * Computes the MD5 digest of a string and returns it as 32 uppercase hex characters. bytesToHex
 * turns each digest byte into two hex characters through byteToHex.
 */
package com.nordenex.quwensdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	// 返回十六进制字符串
	private static String byteToHex(byte b) {
		int n = b;
		// Java bytes are signed, so adding 256 maps -128..-1 to 128..255; byte -1 becomes 255,
		// giving d1 15 and d2 15, which is "ff".
		if (n < 0)
			n += 256;
		int d1 = n / 16;
		int d2 = n % 16;
		return HEX_DIGITS[d1] + HEX_DIGITS[d2];
	}
	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	private static String bytesToHex(byte[] a) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < a.length; i++) {
			sb.append(byteToHex(a[i]));
		}
		return sb.toString();
	}

	public static String md5(String input) {
		String hashkey = null;
		try {
			hashkey = new String(input);
			// 获取摘要器 MessageDigest
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// 通过摘要器对字符串的二进制字节数组进行 hash 计算
			byte[] hashbytes = messageDigest.digest(input.getBytes());
			hashkey = bytesToHex(hashbytes);
			// The lowercase digit table is uppercased, so "ff" becomes "FF".
			hashkey=hashkey.toUpperCase();
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		return hashkey;
	}

}
