package cn.evledex.maillauncher.login;

/**
 * 当前登录会话
 */
public class LoginSession {
	/** uin的后四位,邮箱cookie名称的后缀 */
	public static String uinLast4;
}
