/*
 * Fetches queued server messages and turns them into local actions. pullMessages and
 * checkLotteryMessages both call NetRequest.getMessage, turn each JSON entry into a PushMessage
 * through MsgFactory, offer it to the caller's MsgCallback first and fall back to handleMessage,
 * then save the last message id in AccountPrefs. handleMessage dispatches on message class and
 * type number, and routes UI work through runOnMainThread. State is shared through the static
 * pullCount and through AccountPrefs values (last pull time, push rate, last pool id), which both
 * pull methods read or write.
 */
package cn.evledex.automail.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.evledex.automail.NativeMailActivationSDK;
import cn.evledex.automail.autofill.AccountPrefs;
import cn.evledex.automail.logging.AppLogger;
import cn.evledex.automail.lottery.model.ActivityMessage;
import cn.evledex.automail.net.NetRequest;
import cn.evledex.automail.net.interfaces.CallbackGetMessage;
import cn.evledex.automail.push.message.ClearMessage;
import cn.evledex.automail.push.message.ConfigMessage;
import cn.evledex.automail.push.message.ControlMessage;
import cn.evledex.automail.push.message.PushMessage;
import cn.evledex.automail.push.interfaces.MsgCallback;
import cn.evledex.automail.util.PrefsStore;

import com.taltavik.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

public class MsgController {
	
	private static MsgController instance;
	
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static MsgController getInstance() {
		if (instance == null) {
			instance = new MsgController();
		}
		return instance;
	}

	/**
	 * 拉模式拉消息次数
	 */
	private static int pullCount = 0;
	
	/**
	 * 在主线程顺序执行
	 * 
	 * @param runnable
	 */
	private void runOnMainThread(final Runnable runnable) {
		// Compares thread ids to decide: on the main thread the runnable runs before this method
		// returns, otherwise it is queued on the main looper and runs later.
		if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
			AppLogger.logInfo("MsgController", "是UI主线程");
			runnable.run();
		} else {
			AppLogger.logInfo("MsgController", "不是UI主线程");
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	
	/**
	 * Dispatches first on the concrete message class, then on its type number; a null message, an
	 * unknown class or an unlisted type number does nothing.
	 */
	public void handleMessage(final Context context, PushMessage pushMessage) {
		if (pushMessage == null) {
			return;
		}
		if (pushMessage instanceof ConfigMessage) {
			int configType = ((ConfigMessage) pushMessage).getConfigType();
			// Type 1 shows the power-on config dialog and type 2 the config notification, both
			// through runOnMainThread.
			switch(configType){
				case 1:
					AppLogger.logInfo("IReceiverGetMessage", "触发弹出框");
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							NativeMailActivationSDK.getInstance().showConfigDialogPowerOn(context);
						}
					});
					break;
				case 2:
					AppLogger.logInfo("IReceiverGetMessage", "触发通知栏");
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							NativeMailActivationSDK.getInstance().showConfigNotify(context);
						}
					});
					break;
			}
		} else if (pushMessage instanceof ControlMessage) {
			ControlMessage controlMessage = (ControlMessage)pushMessage;
			int controlType = controlMessage.getControlType();
			String payload = controlMessage.getValue();
			switch (controlType) {
				case 1:
					// A non-numeric payload makes Integer.valueOf throw NumberFormatException out
					// of this method; a rate of 0 or below is ignored, so the old stored rate
					// stays.
					int newPushRate = Integer.valueOf(payload);
					if (newPushRate > 0) {
						AppLogger.logInfo("IReceiverGetMessage", "更新 rate" + newPushRate);
						// pullMessages uses this rate as its divisor: a rate of 3 means only every
						// third eligible pull reaches the server.
						AccountPrefs.getInstance().setPushRate(context, newPushRate);
					}
					break;
				case 2:
					// Type 2 is only logged; no configuration is synchronised here.
					AppLogger.logInfo("IReceiverGetMessage", "配置信息同步");
					
					break;
			}
		} else if (pushMessage instanceof ClearMessage) {
			int clearType = ((ClearMessage) pushMessage).getClearType();
			switch(clearType){
				case 1:
					AppLogger.logInfo("IReceiverGetMessage", "清除账户密码消息");
					// Clears the stored account data by passing three empty strings.
					AccountPrefs.getInstance().clearAccountInfo(context, "", "", "");
					break;
				case 2:
					AppLogger.logInfo("IReceiverGetMessage", "清除本地不再提醒标记消息");
					AccountPrefs.getInstance().setNoRemind(context, false);
					break;
			}
		} else if (pushMessage instanceof ActivityMessage) {
			final ActivityMessage activityMessage = (ActivityMessage) pushMessage; 
			int activityType = activityMessage.getActivityType();
			// Only activity type 2 is acted on; the final local lets the posted runnable use the
			// message later on the main thread.
			switch (activityType) {
				case 2:
					AppLogger.logInfo("IReceiverGetMessage", "触发活动通知栏");
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							NativeMailActivationSDK.getInstance().showActivityNotify(context, activityMessage);
						}
					});
					break;
			}
		}
	}
	
	/**
	 * Throttles in two stages: by time, through the last pull time in AccountPrefs, and by count,
	 * through pullCount and the stored push rate; only the call that brings pullCount up to the
	 * rate sends a request.
	 */
	public void pullMessages(final Context context, final MsgCallback callback) {
		// 防止过快刷新，两次拉取至少间隔两分钟
		long currentTime = Calendar.getInstance().getTimeInMillis();
		long lastPullTime = AccountPrefs.getInstance().getLastPullTime(context);
		if (currentTime - lastPullTime < 120000L) {
			return;
		}
		// The time is saved before any request, so a call that is only counted, or a request that
		// fails, still starts a new two-minute wait.
		AccountPrefs.getInstance().setLastPullTime(context, currentTime);
		
		int pullRate = AccountPrefs.getInstance().getPushRate(context);
		// Example with rate 3: pullCount goes 1, 2, 3, the third call requests and resets to 0,
		// and the cycle repeats. A stored rate of 0 or less never equals pullCount, which stays at
		// 1, so no request is ever sent.
		if (pullCount < pullRate) {
			pullCount++;
		} else {
			pullCount = 1;
		}
		AppLogger.logInfo("IReceiverGetMessage", "pullTimes = " + pullCount + "  pullRate = " + pullRate);
		
		if (pullCount == pullRate) {
			// pullCount is static and not persisted, so it also starts again from 0 when the
			// process restarts, while the last pull time survives in prefs.
			pullCount = 0; // 置为初始值0
			
			NetRequest.getMessage(context, new CallbackGetMessage() {
				@Override
				public void onCallback(boolean flag, String errcode, String errmsg, JSONArray jsonArray) {
					// A failed response, a null array or an empty array leaves the stored last
					// pool id unchanged.
					if (flag && jsonArray != null && jsonArray.length() > 0) {
						AppLogger.logInfo("IReceiverGetMessage", "" + jsonArray.length());
						JSONObject jsonObject = null;
						String lastPoolId = "";
						for (int i=0; i<jsonArray.length(); i++) {
							jsonObject = jsonArray.optJSONObject(i);
							AppLogger.logInfo("IReceiverGetMessage", "jsonObject = " + (jsonObject instanceof JSONObject ? JSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString()));
							PushMessage pushMessage = MsgFactory.getInstance().createMessage(jsonObject);
							if (pushMessage != null) {
								// lastPoolId ends as the id of the last parsed message in array
								// order, not the largest id.
								lastPoolId = pushMessage.getMessageId();
							} else {
								continue;
							}
							// 如果收到的消息是注册对应推送消息，则交给对应的应用处理
							// 否则按照匹配的类型进行处理
							if (callback == null || !callback.onHandleMessage(pushMessage.getMessageName(), pushMessage.getPayload())) {
								handleMessage(context, pushMessage);
							}
						}
						// A message without poolId sets lastPoolId to empty, so if the final entry
						// lacks an id nothing is saved, even when earlier entries had ids.
						if (!TextUtils.isEmpty(lastPoolId)) {
							AccountPrefs.getInstance().setLastPoolId(context, lastPoolId);
						}
					}
				}
			});
		}
	}

	/**
	 * With isCheckFlag false the request is always sent, bypassing both the 23-hour check and
	 * pullMessages' time and rate throttling. Unlike pullMessages, the handleMessage fallback here
	 * only runs for ids greater than the stored last pool id.
	 */
	public void checkLotteryMessages(final Context context, final MsgCallback callback, boolean isCheckFlag) {
		if (isCheckFlag) {
			// 距上次参加活动不足23小时则不检查
			long currentTime = Calendar.getInstance().getTimeInMillis();
			
			long joinRecordTime = PrefsStore.getInstance().readLong(context, "KEY_LOTTERY_JOIN_TIME");
			// 82800000 ms is 23 × 3600 × 1000.
			if (currentTime - joinRecordTime < 82800000L) {
				return;
			}
		}
		
		NetRequest.getMessage(context, new CallbackGetMessage() {
			@Override
			public void onCallback(boolean flag, String errcode, String errmsg, JSONArray jsonArray) {
				if (flag && jsonArray != null && jsonArray.length() > 0) {
					AppLogger.logInfo("IReceiverGetMessage", "" + jsonArray.length());
					JSONObject jsonObject = null;
					String lastPoolId = "";
					for (int i=0; i<jsonArray.length(); i++) {
						jsonObject = jsonArray.optJSONObject(i);
						AppLogger.logInfo("IReceiverGetMessage", "jsonObject = " + (jsonObject instanceof JSONObject ? JSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString()));
						PushMessage pushMessage = MsgFactory.getInstance().createMessage(jsonObject);
						if (pushMessage != null) {
							lastPoolId = pushMessage.getMessageId();
						} else {
							continue;
						}
						// 如果收到的消息是注册对应推送消息，则交给对应的应用处理
						// 否则只处理比已记录消息更新的消息
						boolean isHandled = false;
						if (callback != null) {
							isHandled = callback.onHandleMessage(pushMessage.getMessageName(), pushMessage.getPayload());
						}
						// Ids are compared as ints, so a non-numeric id throws
						// NumberFormatException. Example: stored 105, batch 104, 106: only 106
						// reaches handleMessage.
						int messageIdNum = Integer.parseInt(lastPoolId);
						// The stored id is written only after the loop, so every message in one
						// batch is compared with the same earlier value.
						int recordMessageIdNum = Integer.parseInt(AccountPrefs.getInstance().getLastPoolId(context));
						// The callback sees every message, older ones included; only the fallback
						// depends on the id.
						if (!isHandled && (messageIdNum > recordMessageIdNum)) {
							handleMessage(context, pushMessage);
						}
					}
					// The last message's id is stored even when it is lower: stored 105 and a
					// batch ending with 104 leaves 104.
					if (!TextUtils.isEmpty(lastPoolId)) {
						AccountPrefs.getInstance().setLastPoolId(context, lastPoolId);
					}
				}
			}
		});
	}
	
}
