package cn.evledex.maillauncher.activity;

import android.app.Activity;

/**
 * 登录页
 */
public class MainActivity extends Activity {
	/** 登录成功后的邮箱cookie,邮箱页读取 */
	public static String loginCookie;
}
