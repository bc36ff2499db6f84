package cn.evledex.core.util;

/**
 * 随机数的文本形式
 */
public class RndFormatter {
	/**
	 * 有文本形式时用文本,否则用数值的普通十进制表示
	 */
	public static String format(double value, String text) {
		// BigDecimal(double) gives the exact binary value without an exponent. So 0.1 prints as
		// 0.1000000000000000055511151231257827021181583404541015625, and 1e20 prints as
		// 100000000000000000000.
		return text != null ? text : new java.math.BigDecimal(value).toPlainString();
	}
}
