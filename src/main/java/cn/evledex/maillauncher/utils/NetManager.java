/*
 * Static helpers that inspect the active network through ConnectivityManager, and that save and
 * load a single string under the key "stk" in the preferences returned by SharedPreferencesUtils.
 * getRND builds a time-seeded random fraction and hands it to RndFormatter. The network checks
 * each re-query the system service on every call and keep no state between calls.
 */
package cn.evledex.maillauncher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.evledex.core.util.RndFormatter;

import java.math.BigDecimal;
import java.util.Random;

public class NetManager {

	public static String getRND(){
		// Seeding with the current millisecond means two calls within the same millisecond draw
		// the same float.
		Random rand = new Random(System.currentTimeMillis());
		BigDecimal big = new BigDecimal(rand.nextFloat());
		// nextFloat gives a value in [0, 1); half-up rounding to 16 places leaves, for example,
		// 0.5 as 0.5000000000000000.
		big = big.setScale(16, BigDecimal.ROUND_HALF_UP);
		// The same double is passed twice: once as a number and once as its string form built by
		// concatenation.
		return RndFormatter.format(big.doubleValue(), big.doubleValue() + "");
	}

	public static String getSTK(Context context) {
		SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences("stk", Context.MODE_PRIVATE);
		// Returns an empty string until saveSTK has stored a value.
		return sharedPreferences.getString("stk","");
	}

	/**
	 * 判断网络是否为GPRS
	 *
	 */
	public static boolean isGPRS(Context context) {
		ConnectivityManager connectivity =
				(ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null, which is reported as no network.
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
			// A null active network means nothing is connected, so the answer is false.
			if (activeNetInfo == null)
				return false;
			// Only TYPE_MOBILE counts; Wi-Fi, Ethernet and other types fall through to false, and
			// the connection state is not checked.
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断网络是否可用
	 *
	 */
	public static boolean isNetAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
			if (activeNetInfo == null) {
				return false;
			} else {
				// Only the CONNECTED state counts, so a network that is still CONNECTING yields
				// false.
				return NetworkInfo.State.CONNECTED.equals(activeNetInfo.getState());
			}
		}
	}

	/**
	 * 判断网络是否为WIFI
	 *
	 */
	public static boolean isWiFiCurrent(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
			if (activeNetInfo == null)
				return false;
			// Matches on type alone, so an active Wi-Fi network counts even before its state
			// reaches CONNECTED.
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}

	public static void saveSTK(Context context, String stk) {
		// A null value is skipped, so any earlier stored value stays in place; commit writes
		// synchronously.
		if (stk != null) {
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences("stk", Context.MODE_PRIVATE);
			sharedPreferences.edit().putString("stk", stk).commit();
		}
	}

}
