package cn.evledex.maillauncher.utils;

import android.os.CountDownTimer;

/**
 * 倒计时,每次以剩余秒数通知
 */
public class CountDownTimerUtils {

	public interface CountDownTimerListener {
		/**
		 * Whole seconds rounded up, so the last tick before onFinish shows 1, not 0.
		 */
		void onTick(long secondsUntilFinished);

		void onFinish();
	}

	private final CountDownTimer timer;

	public CountDownTimerUtils(long millisInFuture, long interval, final CountDownTimerListener listener) {
		timer = new CountDownTimer(millisInFuture, interval) {
			@Override
			public void onTick(long millisUntilFinished) {
				// 向上取整,例如剩余59001毫秒显示60秒
				listener.onTick((millisUntilFinished + 999) / 1000);
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}
		};
	}

	public void start() {
		timer.start();
	}

	public void cancel() {
		timer.cancel();
	}
}
