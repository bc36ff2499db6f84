package cn.evledex.pns.codec;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64编解码:字符串形式,以及Base64OutputStream使用的按块编解码
 */
public class Base64Codec {

	/** options中的URL安全字母表位 */
	static final int URL_SAFE = 16;
	/** 解码表中空白字符的值 */
	static final byte WHITE_SPACE = -5;
	/** 解码表中'='的值 */
	static final byte EQUALS_SIGN = -1;
	/** 解码表中非法字符的值 */
	static final byte INVALID = -9;

	private static final String STANDARD_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static final String URL_SAFE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

	/**
	 * UTF-8文本编码为不换行的Base64
	 */
	public static String encode(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			return null;
		}
	}

	/**
	 * Base64解码为UTF-8文本,非法输入返回null
	 */
	public static String decode(String text) {
		try {
			return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] encodeTable(int options) {
		String alphabet = (options & URL_SAFE) == URL_SAFE ? URL_SAFE_ALPHABET : STANDARD_ALPHABET;
		// The alphabet is ASCII, so each character gives exactly one byte, 64 in all.
		return alphabet.getBytes();
	}

	/**
	 * 128项解码表:字母为其6位值,空白为-5,'='为-1,其余为-9
	 */
	public static byte[] decodeTable(int options) {
		byte[] table = new byte[128];
		java.util.Arrays.fill(table, INVALID);
		byte[] alphabet = encodeTable(options);
		for (int i = 0; i < alphabet.length; i++) {
			// Each alphabet byte indexes its own 6-bit value, e.g. 'A' gives 0 and '/' gives 63 in
			// the standard table.
			table[alphabet[i]] = (byte) i;
		}
		// Set after the alphabet; none of these characters is in either alphabet, so no value is
		// overwritten.
		table[' '] = WHITE_SPACE;
		table['\t'] = WHITE_SPACE;
		table['\n'] = WHITE_SPACE;
		table['\r'] = WHITE_SPACE;
		table['='] = EQUALS_SIGN;
		return table;
	}

	/**
	 * 将three的前numSigBytes(1-3)个字节编码为b4中的4个字符,不足时以'='补齐
	 */
	public static byte[] encodeBlock(byte[] b4, byte[] three, int numSigBytes, int options) {
		byte[] alphabet = encodeTable(options);
		// Packs up to 3 bytes into 24 bits, high byte first; missing bytes stay zero.
		int bits = 0;
		for (int i = 0; i < 3; i++) {
			bits <<= 8;
			if (i < numSigBytes) {
				bits |= three[i] & 0xff;
			}
		}
		for (int i = 0; i < 4; i++) {
			// n significant bytes need n+1 characters, e.g. the single byte 0x4D gives "TQ==".
			b4[i] = i <= numSigBytes ? alphabet[(bits >>> (18 - 6 * i)) & 0x3f] : (byte) '=';
		}
		return b4;
	}

	/**
	 * 将src中从srcOff起的4个字符解码到dest,返回写入的字节数(1-3)
	 */
	public static int decode(byte[] src, int srcOff, byte[] dest, int destOff, int options) {
		byte[] table = decodeTable(options);
		int bits = 0;
		int chars = 0;
		for (int i = 0; i < 4; i++) {
			// & 0x7f keeps the index inside the 128-entry table for any byte value.
			byte value = table[src[srcOff + i] & 0x7f];
			// Padding ends the block; characters after it are not read.
			if (value == EQUALS_SIGN) {
				break;
			}
			bits |= (value & 0x3f) << (18 - 6 * i);
			chars++;
		}
		// n characters carry n-1 whole bytes: 4 give 3, and "TQ==" gives 1.
		int count = chars - 1;
		for (int i = 0; i < count; i++) {
			dest[destOff + i] = (byte) (bits >>> (16 - 8 * i));
		}
		return count;
	}
}
