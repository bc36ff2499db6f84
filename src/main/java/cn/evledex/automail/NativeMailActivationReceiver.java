/*
 * Routes each incoming broadcast by its action string. Boot-complete and SIM-change broadcasts
 * show a configuration dialog unless the UMC_SOURCE_ID metadata is 24. The two notification
 * actions clear notice state and upload a log code. Phone-state broadcasts record the call state,
 * and the app's own actions apply remote settings, open the lottery screen or bind a push uid from
 * a phone number. lastCallState is the only state kept between broadcasts.
 */
package cn.evledex.automail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.evledex.automail.account.AccountManager;
import cn.evledex.automail.autofill.AccountPrefs;
import cn.evledex.automail.logging.AppLogger;
import cn.evledex.automail.util.ServerConfig;
import cn.evledex.automail.lottery.ui.LotteryActivity;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;

/**
 * 该广播接收器响应开机启动完成、SIM卡状态改变等事件，并弹出配置对话框
 */
public class NativeMailActivationReceiver extends BroadcastReceiver {
	private String tag = this.getClass().getSimpleName();
	/**
	 * Static so the previous call state lasts across onReceive calls; it starts idle, so the first
	 * ringing broadcast seen closes the float window.
	 */
	private static int lastCallState = TelephonyManager.CALL_STATE_IDLE;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppLogger.logInfo(action);
		AppLogger.logInfo("broadcast action = " + action);
		// Concatenating with an empty string turns the int metadata into text, so a value of 24
		// matches "24" in the boot and SIM branches.
		String UMCSourceID = "" + ServerConfig.getMetaDataInt(context, "UMC_SOURCE_ID");
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// 开机启动完成
			if (!"24".equals(UMCSourceID)) {
				NativeMailActivationSDK.getInstance().showConfigDialogPowerOn(context);
			}

		} else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {// 检测到SIM卡状态的变化，唤醒、不可用等
			if (!"24".equals(UMCSourceID)) {
				NativeMailActivationSDK.getInstance().showConfigDialogChangeCard(context);
			}
		} else if ("auto_fill.intent.action.NOTIFICATION_CLEAR".equals(action)) {
			AppLogger.logInfo("\u901a\u77e5\u680f\u6d88\u9664");
			// 从通知栏消除
			AccountManager.getInstance().uploadLogInfo(context, 8);
			AccountPrefs.getInstance().clearNotifyFlag(context);
		} else if ("auto_fill.intent.action.NOTIFICATION_NO_REMIND".equals(action)) {
			// 在通知栏中选择不再提醒
			AppLogger.logInfo("\u901a\u77e5\u680f\u4e0d\u5728\u63d0\u9192");
			// The no-remind choice is cleared through the SDK first and then logged with code 12.
			NativeMailActivationSDK.getInstance().clearConfigNotify(context);
			AccountManager.getInstance().uploadLogInfo(context, 12);
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
			// 电话状态变化
			AppLogger.logInfo("\u7535\u8bdd\u72b6\u6001\u53d8\u66f4  ");
			String strPhoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The state is read from TelephonyManager at this moment, not from the intent, and
			// only the incoming number comes from the extras.
			switch (tm.getCallState()) {
			// 等待接听
			case TelephonyManager.CALL_STATE_RINGING:
				AppLogger.logDebug("[Broadcast]\u7b49\u5f85\u63a5\u7535\u8bdd=" + strPhoneNumber);
				// Only an idle-to-ringing change closes the float window; ringing seen after
				// off-hook or after an earlier ringing leaves it open.
				if (lastCallState == TelephonyManager.CALL_STATE_IDLE) {
					FloatWindowService.closeFloatWindow(context);
				}
				lastCallState = TelephonyManager.CALL_STATE_RINGING;
				break;
			// 通话中
			case TelephonyManager.CALL_STATE_OFFHOOK:
				AppLogger.logDebug("[Broadcast]\u901a\u8bdd\u4e2d=" + strPhoneNumber);
				lastCallState = TelephonyManager.CALL_STATE_OFFHOOK;
				break;
			// 电话挂断
			case TelephonyManager.CALL_STATE_IDLE:
				AppLogger.logDebug("[Broadcast]\u7535\u8bdd\u6302\u65ad=" + strPhoneNumber);
				lastCallState = TelephonyManager.CALL_STATE_IDLE;
				break;

			}
		} else if ("cn.evledex.atuomail.action.SETTING".equals(action)) {
			// 监听设置信息的改变
			// Settings that this app sent itself are already applied.
			if (TextUtils.equals(intent.getStringExtra("PackageName"), context.getPackageName())) {
				return;
			}
			String settings = intent.getStringExtra("Data");
			// isEmpty is true for both null and "", so a missing Data extra changes nothing.
			if (!TextUtils.isEmpty(settings)) {
				AppLogger.logDebug(context.getPackageName() + " settings modify " + settings);
				AccountPrefs.getInstance().applyRemoteSettings(context, settings);
			}
		} else if ("cn.evledex.atuomail.action.LOTTERY".equals(action)) {
			// Defaults to 2 when the extra is absent; the value is only logged and does not change
			// how the screen opens.
			int state = intent.getIntExtra("data", 2);
			AppLogger.logDebug("activity state is " + state);
			Intent mIntent = LotteryActivity.createIntent(context);
			// CLEAR_TASK works only together with NEW_TASK, which a receiver context also needs in
			// order to start an activity, so the lottery screen opens in a fresh, cleared task.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);

		} else if ("com.mail139.launcher.USER_LOGIN".equals(action)) {
			String phone = intent.getStringExtra("phoneNumber");
			AppLogger.logDebug("binding pns uid is " + phone);
			// Binding is skipped when phoneNumber is missing or empty.
			if (!TextUtils.isEmpty(phone)) {
				NativeMailActivationSDK.getInstance().bindPNSUid(context, phone);
			}
		}
	}
}
