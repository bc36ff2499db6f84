package cn.evledex.maillauncher.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.evledex.maillauncher.activity.AdActivity;
import cn.evledex.maillauncher.utils.NotificationUtil;
import cn.evledex.pns.data.AOEMessage;
import cn.evledex.pns.data.message.MessageStatus;
import cn.evledex.pns.util.AppInfo;
import cn.evledex.pns.util.ConfigReader;

/**
 * 推送给本应用用户的消息,打开开关时显示在通知栏
 */
public class CustomerMessageBroadcastReceiver extends BroadcastReceiver {
	/** 推送消息开关(关于页设置) */
	public static boolean enabled = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives null, which the check below treats as nothing to show.
		AOEMessage message = intent.getParcelableExtra("cn.evledex.extra_message");
		// 只有发给本应用已绑定账号的普通消息
		if (!enabled || message == null || message.getBind() != 1
				|| message.getPushMode() != MessageStatus.NORAML.getCode()) {
			return;
		}
		// The content is decoded with this app's push key before the topic and content are read.
		message.decodeContent(AppInfo.getPnsKey(context));
		Intent open = new Intent(context, AdActivity.class);
		// Started from a receiver context, not an activity, so a new task is required.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationUtil.getInstance().init(context).showNotification(ConfigReader.getAppIcon(context), null,
				message.getTopic(), open, message.getContent());
	}
}
