/*
 * Gives each thread its own SimpleDateFormat for one pattern, built on that thread's first get.
 * SimpleDateFormat instances must not be shared across threads.
 */
package cn.evledex.pns.util;

import java.text.SimpleDateFormat;

final class DateFormatThreadLocal extends ThreadLocal<SimpleDateFormat> {

	final String pattern;

	DateFormatThreadLocal(String pattern) {
		this.pattern = pattern;
	}

	protected SimpleDateFormat createFormat() {
		return new SimpleDateFormat(pattern);
	}

	@Override
	protected SimpleDateFormat initialValue() {
		return createFormat();
	}
}
