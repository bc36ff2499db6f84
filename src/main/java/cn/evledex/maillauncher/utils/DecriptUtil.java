package cn.evledex.maillauncher.utils;

import java.security.MessageDigest;

public class DecriptUtil {
	/**
	 * UTF-8字节的SHA-1,小写十六进制
	 */
	public static String SHA1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
