package cn.evledex.maillauncher.utils;

/**
 * Base64编解码,不换行
 */
public class Base64 {
	/**
	 * NO_WRAP leaves out line breaks, so the result stays a single line.
	 */
	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
	}
}
