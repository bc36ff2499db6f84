package cn.evledex.pns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 重连条件与心跳、闹钟间隔系数
 */
public class IntervalProvider {

	/**
	 * 有可用网络时才重连
	 */
	public static boolean canRetry(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static float getHeartbeatRatio() {
		// Constant coefficients: 0.5 for the heartbeat, 1.0 for the alarm factor.
		return 0.5f;
	}

	public static float getFactor() {
		return 1.0f;
	}
}
