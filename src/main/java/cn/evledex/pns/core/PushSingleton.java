/*
 * Process-wide singleton, created lazily with double-checked locking on a volatile field; init
 * starts the AlarmScheduler with a 240-second interval.
 */
package cn.evledex.pns.core;

import android.content.Context;

import cn.evledex.pns.sdk.AlarmScheduler;

public class PushSingleton {

	private static volatile PushSingleton instance = null;
	// 心跳闹钟间隔(秒)
	private static final int ALARM_INTERVAL = 240;

	private PushSingleton() {
	}

	public static PushSingleton getInstance() {
		if (instance == null) {
			synchronized (PushSingleton.class) {
				if (instance == null)
					instance = new PushSingleton();
			}
		}
		return instance;
	}
	
	public void init(Context context){
		if (null == instance){
			throw new IllegalArgumentException("you must call getInstance() first");
		}
		AlarmScheduler.getInstance(context).setIntervalAndStart(ALARM_INTERVAL);
	}
}
