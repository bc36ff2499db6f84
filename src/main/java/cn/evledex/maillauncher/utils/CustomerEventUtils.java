package cn.evledex.maillauncher.utils;

import android.content.Context;

import com.chinaMobile.MobileAgent;

/**
 * 统计事件
 */
public class CustomerEventUtils {
	/**
	 * Logs the id when debug logging is on, then reports it as an event.
	 */
	public static void onClickEvent(Context context, String eventId) {
		MailLog.i("event", eventId);
		MobileAgent.onEvent(context, eventId);
	}
}
