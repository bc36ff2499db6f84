/*
 * Schedules repeated wake-up starts of RPushService through AlarmManager, held as a process-wide
 * singleton. setIntervalAndStart converts a period in seconds to milliseconds, scaled by
 * IntervalProvider, and then calls scheduleAlarm. scheduleAlarm cancels the existing alarm and
 * registers a repeating RTC_WAKEUP alarm. Scheduling and cancelling build the same service intent
 * with the "AlarmAlert" extra, so the cancel matches the scheduled PendingIntent.
 */
package cn.evledex.pns.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.evledex.pns.service.RPushService;
import cn.evledex.pns.util.IntervalProvider;

/**
 * Schedules repeating starts of RPushService via AlarmManager.
 */
public class AlarmScheduler {

	private static AlarmScheduler instance = null;
	private Context context;
	/**
	 * This stays 0 until setIntervalAndStart receives a positive value, and a non-positive
	 * argument keeps the previous period.
	 */
	private int repeatInterval;
	/**
	 * 240000 ms is four minutes. It is the base delay before the first trigger, not the repeat
	 * period.
	 */
	private static int defaultInterval = 240000;

	private AlarmScheduler(Context context) {
		this.context = context;

	}

	public AlarmScheduler() {

	}

	/**
	 * Only the context from the first call is kept, and later callers' contexts are ignored.
	 */
	public static final synchronized AlarmScheduler getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmScheduler(context);
		}

		return instance;
	}

	/**
	 * Schedules the service to be started repeatedly.
	 */
	private void scheduleAlarm() {
		cancelAlarm();

		Intent intent = new Intent();
		intent.putExtra("AlarmAlert", "OK");
		intent.setClass(context, RPushService.class);
		PendingIntent contexts = PendingIntent.getService(
				context.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		long first_delay = System.currentTimeMillis() + defaultInterval;

		// in about 80% of cases the first trigger time is randomly shifted
		double number = Math.random();
		double chance = number * 100.0 - 80;
		// The shift is (random − 0.5) × 240000, which is within ±120000 ms, so the first trigger
		// lands between two and six minutes from now.
		if (chance < 0)
			first_delay = first_delay + (long) ((Math.random() - 0.5)
					* defaultInterval);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(contexts);
		am.setRepeating(AlarmManager.RTC_WAKEUP, first_delay, repeatInterval,
				contexts);

	}

	/**
	 * Cancels the scheduled service start.
	 */
	public void cancelAlarm() {

		Intent intent = new Intent();
		intent.putExtra("AlarmAlert", "OK");
		intent.setClass(context, RPushService.class);
		PendingIntent contexts = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(contexts);
	}

	public void setIntervalAndStart(int interval) {
		if (interval>0) {
			// For example, interval 60 with a factor of 1.5 gives (int)(60000 × 1.5) = 90000 ms
			// between starts.
			repeatInterval = (int) (interval * 1000 * IntervalProvider.getFactor());
		}
		scheduleAlarm();
	}

}
