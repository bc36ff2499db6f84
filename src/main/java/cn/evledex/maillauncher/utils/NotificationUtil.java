package cn.evledex.maillauncher.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import cn.evledex.maillauncher.MailLauncherApplication;

/**
 * 系统栏通知工具类
 *
 */
public class NotificationUtil {

	/**
	 * Eagerly built singleton, but it does nothing useful until init() has set the context and
	 * manager.
	 */
	private static final NotificationUtil instance = new NotificationUtil();
	/**
	 * Static and assigned only in init(); any show or cancel call before init() throws a
	 * NullPointerException.
	 */
	private static NotificationManager notificationManager;
	private MailLauncherApplication context;
	private static final String notificationTag_KIM = "kim";
	/**
	 * Every notification posted under the "kim" tag with this id replaces the previous one instead
	 * of adding another.
	 */
	private static final int nofiticaitonID_KIM = 1;// 系统栏图标个数同一个id相同替代上一个

	private NotificationUtil() {}

	/**
	 * 取消通知
	 * @param notificationTag
	 * @param notificationID
	 */
	private void cancelNotification(String notificationTag, int notificationID) {
		notificationManager.cancel(notificationTag, notificationID);
	}

	/**
	 * 根据Intent生成pendingIntent
	 * @param intent
	 */
	private PendingIntent generatePendingIntent(Intent intent) {
		// Request code 0 for every intent means all notifications share one PendingIntent slot,
		// and FLAG_UPDATE_CURRENT overwrites the extras of any earlier one.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static final NotificationUtil getInstance() {
		return instance;
	}

	/**
	 * Android 3.0以后
	 * 显示通知
	 *
	 * @param notificationTag
	 * @param notificationID
	 * @param icon
	 * @param sound
	 * @param ticker
	 * @param intent
	 * @param content
	 */
	@SuppressLint("NewApi")
	private void showNotificationV11(String notificationTag, int notificationID, int icon, Uri sound,
																	 String ticker, Intent intent, String content) {
		PendingIntent pendingIntent = generatePendingIntent(intent);
		Builder builder = new Builder(context).setSmallIcon(icon).setTicker(ticker).setContentTitle(ticker)
				.setSound(sound).setContentText(content).setContentIntent(pendingIntent);
		// getNotification() builds the notification; the title and the ticker both show the ticker
		// text.
		Notification notification = builder.getNotification();
		// Auto-cancel removes the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(notificationTag, notificationID, notification);
	}

	/**
	 * Android API 16及以后,显示通知
	 *
	 * @param notificationTag
	 * @param notificationID
	 * @param iconId
	 * @param sound
	 * @param ticker
	 * @param intent
	 * @param rv
	 */
	private void showNotificationV16(String notificationTag, int notificationID, int iconId, Uri sound,
																	 String ticker, Intent intent, RemoteViews rv) {
		// Builds the notification by setting fields directly, with a custom RemoteViews layout in
		// place of a title and text.
		Notification notification = new Notification();
		notification.icon = iconId;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = ticker;
		notification.contentView = rv;
		notification.contentIntent = generatePendingIntent(intent);
		// With no sound given, the notification has no sound set.
		if (sound != null)
			notification.sound = sound;
		// Waits 10 ms and then vibrates for 100 ms.
		long[] vibraTime = {10, 100,};
		notification.vibrate = vibraTime;
		notificationManager.notify(notificationTag, notificationID, notification);
	}

	/**
	 * 取消所有
	 */
	public void cancelAll() {
		notificationManager.cancelAll();
	}

	/**
	 * 清掉通知栏
	 */
	public void cancelNotification() {
		// Removes only the notification posted with the default tag and id; ones posted with other
		// ids remain.
		cancelNotification(notificationTag_KIM, nofiticaitonID_KIM);
	}

	/**
	 * 初始化通知管理器
	 * @param context
	 */
	public NotificationUtil init(Context context) {
		// Only the first call takes effect; later contexts are ignored, and the context must
		// belong to MailLauncherApplication or the cast throws.
		if (this.context == null) {
			this.context = (MailLauncherApplication) context.getApplicationContext();
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return this;
	}

	/**
	 * Android 3.0以后
	 * 显示通知栏信息
	 *
	 * @param notificationID
	 * @param icon
	 * @param sound
	 * @param ticker
	 * @param intent
	 * @param content
	 */
	public void showNotification(int notificationID, int icon, Uri sound, String ticker, Intent intent,
								 String content) {
		showNotificationV11(notificationTag_KIM, notificationID, icon, sound, ticker, intent, content);
	}

	/**
	 * This annotation applies to the method below; the javadoc that follows does not attach to it.
	 */
	@SuppressLint("NewApi")
	/**
	 * Android API 16及以后
	 * 显示通知栏信息
	 *
	 * @param notificationID
	 * @param icon
	 * @param sound
	 * @param ticker
	 * @param intent
	 * @param rv
	 */
	public void showNotification(int notificationID, int icon, Uri sound, String ticker, Intent intent,
								 RemoteViews rv) {
		showNotificationV16(notificationTag_KIM, notificationID, icon, sound, ticker, intent, rv);
	}

	/**
	 * Android API 16及以后
	 * 显示通知栏信息
	 *
	 * @param icon
	 * @param sound
	 * @param ticker
	 * @param intent
	 * @param rv
	 */
	public void showNotification(int icon, Uri sound, String ticker, Intent intent, RemoteViews rv) {
		// Uses the fixed default id, so each call replaces the previous notification of this kind.
		showNotificationV16(notificationTag_KIM, nofiticaitonID_KIM, icon, sound, ticker, intent, rv);
	}

	/**
	 * Android 3.0以后
	 * 显示通知栏信息
	 *
	 * @param icon
	 * @param sound
	 * @param ticker
	 * @param intent
	 * @param content
	 */
	@Deprecated
	public void showNotification(int icon, Uri sound, String ticker, Intent intent, String content) {
		showNotificationV11(notificationTag_KIM, nofiticaitonID_KIM, icon, sound, ticker, intent, content);
	}

}
