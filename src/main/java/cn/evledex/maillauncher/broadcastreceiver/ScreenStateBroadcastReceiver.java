package cn.evledex.maillauncher.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.evledex.maillauncher.utils.MailLog;

/**
 * 屏幕开关状态,仅记录日志
 */
public class ScreenStateBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// String.valueOf turns a null action into the text "null".
		MailLog.i("ScreenState", String.valueOf(intent.getAction()));
	}
}
