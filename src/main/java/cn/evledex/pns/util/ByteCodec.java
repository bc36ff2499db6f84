/*
 * Converts between ints, shorts, hex text, UTF-8 text and byte arrays, mostly in big-endian order.
 * Also builds and reads fixed-width, zero-padded string fields.
 */
package cn.evledex.pns.util;

import java.io.UnsupportedEncodingException;

/**
 * 二进制编解码工具类
 */
public class ByteCodec {

	/**
	 * 按大端格式读取4个字节
	 */
	public static int readIntBigEndian(byte[] bytes, int offset) {
		// Most significant byte comes first: {0x00,0x00,0x01,0x02} at offset 0 gives 258. Masking
		// with 0xFF stops sign extension.
		int v = bytes[offset + 3] & 0xFF | (bytes[offset + 2] & 0xFF) << 8
				| (bytes[offset + 1] & 0xFF) << 16 | (bytes[offset] & 0xFF) << 24;
		return v;
	}

	/**
	 * 从0开始读取2个字节，返回short类型
	 */
	public static short readShort(byte[] bytes) {
		// Uses bytes 0 and 1 only: {0x01,0x02} gives 258, and {0xFF,0xFF} casts to -1.
		return (short) ((0xFF & bytes[1]) + (0xFF00 & (bytes[0] << 8)));
	}

	/**
	 * 写v的低两个字节(大端顺序)到bytes的[offset, offset+1]中。
	 */
	public static void writeShortAt(int v, byte[] bytes, int offset) {
		// Bits of v above the lowest 16 are dropped, so 0x12345 writes 0x23 then 0x45.
		bytes[offset] = (byte) (v >> 8);
		bytes[offset + 1] = (byte) v;
	}

	/**
	 * 使用大端顺序输出
	 * 
	 * @return 返回byte[4]作为Int Bytes
	 */
	public static byte[] intToBytes(int value) {
		byte[] b = { 0, 0, 0, 0 };
		b[3] = (byte) value;
		b[2] = (byte) (value >>> 8);
		b[1] = (byte) (value >>> 16);
		b[0] = (byte) (value >>> 24);
		return b;
	}

	public static byte[] hexToBytes(String hex) {
		if (hex == null) {
			return null;
		}

		// An odd-length string drops its last character. A pair that fails to parse leaves its
		// byte at 0.
		byte[] bytes = new byte[hex.length() / 2];

		for (int i = 0; i < bytes.length; ++i) {
			try {
				String byteString = hex.substring(i * 2, i * 2 + 2);
				int byteValue = Integer.parseInt(byteString, 16);
				byte b = (byte) (byteValue & 0xFF);
				bytes[i] = Byte.valueOf(b);
			} catch (Exception e) {
			}
		}

		return bytes;
	}

	/**
	 * 使用大端顺序输出
	 * 
	 * @return 返回byte[2]作为Short Bytes
	 */
	public static byte[] shortToBytes(short s) {
		byte[] ret = new byte[2];
		ret[1] = (byte) s;
		ret[0] = (byte) (s >>> 8);
		return ret;
	}

	public static byte[] toUtf8Bytes(String s) {
		if (s == null) {
			return null;
		}

		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static int bytesToInt(byte[] bytes) {
		// Gives the same result as readIntBigEndian at offset 0, and needs at least four bytes.
		int v = (0xFF & bytes[3]) + (0xFF00 & (bytes[2] << 8))
				+ (0xFF0000 & (bytes[1] << 16)) + (0xFF000000 & (bytes[0] << 24));
		return v;
	}

	/**
	 * 取从offset开始的两个字节进行短值转换
	 */
	public static int readShortAt(byte[] bytes, int offset) {
		// (((255 × 256 + 255) = -1
		int v = (0xFF & bytes[offset + 1]) | (bytes[offset] << 8);

		// bytes[offset] is not masked, so its sign carries through: {0xFF,0xFF} gives -1 and
		// {0x01,0x02} gives 258.
		return v;
	}

	/**
	 * 到offset后写入四个字节(小端顺序)到bytes数组中
	 */
	public static void writeIntAt(int v, byte[] bytes, int offset) {
		// Least significant byte comes first at offset: 0x01020304 becomes 04 03 02 01.
		bytes[offset + 3] = (byte) (v >> 24);
		bytes[offset + 2] = (byte) (v >> 16);
		bytes[offset + 1] = (byte) (v >> 8);
		bytes[offset + 0] = (byte) v;
	}

	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder(24);
		for (int i = 0; i < bytes.length; ++i) {
			int byteValue = 0xFF & bytes[i];
			String byteString = Integer.toHexString(byteValue);
			// Pads single hex digits so that each byte takes two characters, for example 0x0A
			// becomes "0a".
			if (byteString.length() == 1) {
				sb.append("0");
			}
			sb.append(byteString);
		}
		return sb.toString();
	}

	public static String toUtf8String(byte[] bytes) {
		// Empty input returns null, not an empty string.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		String r = null;
		try {
			r = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return r;
	}

	/**
	 * UTF-8 bytes zero-padded to at least 20 bytes, the widest fixed field (the sign); callers
	 * copy the width they need. Null gives all zeros.
	 */
	public static byte[] stringToFixedBytes(String s) {
		byte[] src = toUtf8Bytes(s);
		if (src == null) {
			src = new byte[0];
		}
		// The width is 20, or the text length if that is longer. A 25-byte string keeps all 25
		// bytes, so callers must cut it to size.
		byte[] fixed = new byte[Math.max(20, src.length)];
		System.arraycopy(src, 0, fixed, 0, src.length);
		return fixed;
	}

	/**
	 * Text up to the first zero byte, trimmed.
	 */
	public static String fixedBytesToString(byte[] bytes) {
		int end = 0;
		// Stops at the first zero byte, or at the array end if there is none.
		while (end < bytes.length && bytes[end] != 0) {
			end++;
		}
		try {
			return new String(bytes, 0, end, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

}
