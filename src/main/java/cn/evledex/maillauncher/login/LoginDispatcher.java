package cn.evledex.maillauncher.login;

import android.content.Intent;

import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.webview.WebViewActivity;

/**
 * 登录成功后的处理:通知其他模块登录的号码,然后进入邮箱
 */
public class LoginDispatcher {
	private final MainActivity activity;

	public LoginDispatcher(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * 账号密码或短信验证码登录成功
	 */
	public void loginSuccess(String account, String password) {
		notifyUserLogin(account);
		// Unlike one-tap login, the next step is left to MainActivity's handler instead of opening
		// the mailbox here.
		activity.handler.sendEmptyMessage(65541);
	}

	/**
	 * 一键登录成功
	 */
	public void autoLoginSuccess() {
		notifyUserLogin(UserUtils.getUmcPhoneNumber());
		jumpToWebView(activity);
	}

	public void jumpToWebView(MainActivity activity) {
		activity.startActivity(new Intent(activity, WebViewActivity.class));
		// Finishing removes the login screen, so Back from the mailbox does not return to it.
		activity.finish();
	}

	/**
	 * 激活SDK等待登录号码以绑定推送
	 */
	private void notifyUserLogin(String phoneNumber) {
		Intent intent = new Intent("com.mail139.launcher.USER_LOGIN");
		intent.putExtra("phoneNumber", phoneNumber);
		// Limited to this package, so only this app's receivers get the phone number.
		intent.setPackage(activity.getPackageName());
		activity.sendBroadcast(intent);
	}
}
