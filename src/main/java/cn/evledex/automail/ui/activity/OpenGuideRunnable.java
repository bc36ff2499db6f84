/*
 * Runnable tied to one AlertActivity. It restarts the task with the guide in auto-fill mode
 * (origin 1, event 5) and closes the alert.
 */
package cn.evledex.automail.ui.activity;

import android.content.Intent;

import cn.evledex.automail.logging.AppLogger;

class OpenGuideRunnable implements Runnable {
	
	final AlertActivity activity;

	@Override
	public void run() {
		AppLogger.logInfo("AlertActivity", "onClick NativeMailActivationGuide");
		// 启动引导页NativeMailActivationGuide
		Intent intent = NativeMailActivationGuide.createAutoFillIntent(activity);
		// CLEAR_TASK with NEW_TASK removes the alert's task so the guide starts as a fresh root.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
			// 关闭弹框
		activity.finish();
	}

	OpenGuideRunnable(AlertActivity activity) {
		this.activity = activity;
	}
}
