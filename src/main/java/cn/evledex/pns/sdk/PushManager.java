/*
 * Public entry point for the push SDK, kept as a singleton that holds the application context in a
 * static field. The constructor registers that context and migrates the stored user list. init
 * saves registration data and then runs start, which enables the push switch, prepares and
 * launches the startup path, requests auth and initializes PushSingleton. Bind and unbind share
 * one path that clears the auth status, updates the user list and requests auth again. stopService
 * disables the switch, cancels the alarm and stops the service.
 */
package cn.evledex.pns.sdk;

import android.content.Context;
import android.util.Log;

import cn.evledex.pns.bind.ReportExecutor;
import cn.evledex.pns.core.PushSingleton;
import cn.evledex.pns.data.config.ConfigManager;
import cn.evledex.pns.progurad.NoProgurad;
import cn.evledex.pns.registration.BroadcastSender;
import cn.evledex.pns.registration.Logger;
import cn.evledex.pns.registration.PushStatePrefs;
import cn.evledex.pns.registration.PushSyncStore;
import cn.evledex.pns.registration.RegistrationConfig;
import cn.evledex.pns.registration.RegistrationPrefs;
import cn.evledex.pns.registration.SharedPrefsHelper;
import cn.evledex.pns.registration.StartupHelper;
import cn.evledex.pns.registration.UserListManager;
import cn.evledex.pns.util.AppInfo;
import cn.evledex.pns.util.ConfigReader;
import cn.evledex.pns.util.DeviceIdentity;

public class PushManager implements NoProgurad {
	private final String TAG = "PushManager";

	/**
	 * Public methods read this static field rather than taking a context, so it must be set by the
	 * first getInstance call.
	 */
	private static Context context;
	private static PushManager instance = null;

	private PushManager(Context context) {
		PushManager.context = context.getApplicationContext();
		RegistrationConfig.setAppContext(PushManager.context);

		UserListManager.migrateUsers(context);
	}

	private void startAlarmService() {
		PushSingleton.getInstance().init(context);
	}

	private void start(Context context) {
		if (!isContextValid(context))
			return;

		PushStatePrefs.setSwitchEnabled(context, true);
		StartupHelper.prepare(context, true, true);
		// When called from init, this is the second saveRegistration call in a row, now made after
		// StartupHelper.prepare.
		saveRegistration(context);
		StartupHelper.launch(context);
		BroadcastSender.requestAuth(context);

		startAlarmService();
	}

	/**
	 * 
	 * 描述 : 更改 uid 绑定关系<br>
	 * 
	 * @param context
	 * @param uids
	 * @param status
	 *            1 解绑,2 绑定
	 */
	private void changeUidBinding(Context context, String[] uids, int status) {
		// The auth flag is cleared before the user list changes and a new auth request is
		// broadcast.
		RegistrationPrefs.setAuthStatus(context, false);
		UserListManager.updateUsers(context, uids, status);

		BroadcastSender.requestAuth(context);
	}

	private void saveRegistration(Context context) {
		RegistrationPrefs.saveRegistrationInfo(context);
		RegistrationConfig.setDevice(context, DeviceIdentity.getDeviceCid(context));
		// The returned value is discarded here.
		PushSyncStore.getRpOrDefault(context, ConfigReader.getRp(context));

	}

	/**
	 * 
	 * 描述 : 上下文不可缺少<br>
	 * 
	 * @param context
	 * @return
	 */
	private boolean isContextValid(Context context) {
		if (context == null) {
			Log.e(TAG, "Context is null!");
			return false;
		}
		return true;
	}

	public static PushManager getInstance(Context context) {
		if (instance == null) {
			// Double-checked locking, so only one instance is built even under concurrent first
			// calls. The context passed by later calls is ignored.
			synchronized (PushManager.class) {
				if (instance == null) {
					instance = new PushManager(context);
				}
			}
		}
		return instance;

	}

	public void bindUid(String uid) {
		// A single uid is wrapped in a one-element array so it shares the array path, which uses
		// status 2 for binding.
		String[] uids = { uid };
		bindUid(uids);
	}

	public void bindUid(String[] uids) {
		if (!isContextValid(context))
			return;
		changeUidBinding(context, uids, 2);
	}

	public void delTag(String name, String value) {
		ReportExecutor.getInstance(context).removeTag(name, value);
	}

	public String getCid() {
		return DeviceIdentity.getDeviceCid(context);
	}

	public int getVersion() {
		return SharedPrefsHelper.getVersion();
	}

	public void init() {
		saveRegistration(context);
		start(context);
	}

	public void report() {
		BroadcastSender.sendReport(context);
	}

	public void setDebugMode(boolean isDebug) {
		RegistrationPrefs.setDebug(context, isDebug);
		Logger.setDebug(isDebug);
	}

	public void setTag(String name, String value) {
		ReportExecutor.getInstance(context).addTag(name, value);
	}

	public void stopService() {
		if (!isContextValid(context))
			return;
		PushStatePrefs.setSwitchEnabled(context, false);
		// This creates the AlarmScheduler singleton with this context if it does not exist yet,
		// and then cancels its pending start.
		AlarmScheduler.getInstance(context).cancelAlarm();
		BroadcastSender.stopPushService(context);
	}

	/**
	 * Logs diagnostics: the server address, the module id for property key "2" using the same
	 * substring as MessageReceiver, the app description and the login value.
	 */
	public void test() {
		Log.d(TAG, ConfigManager.getInstance(context).getServerAddress()
				.toString());
		Log.d(TAG,
				DeviceIdentity.getProperty(String.valueOf(2)).substring(6, 18).trim());

		Log.i(TAG, AppInfo.describe(context));
		Log.i(TAG, RegistrationPrefs.getLoginValue(context));
	}

	public void unBindUid(String uid) {
		String[] uids = { uid };
		unBindUid(uids);
	}

	public void unBindUid(String[] uids) {
		if (!isContextValid(context))
			return;
		// Status 1 marks these uids as unbound in UserListManager.
		changeUidBinding(context, uids, 1);
	}
}
