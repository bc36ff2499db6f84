package cn.evledex.maillauncher.utils;

/**
 * 应用访问的服务地址。代码未给出的地址默认指向本机上的服务替身(见README)
 */
public class UrlConstant {
	/** 启动页广告 */
	public static String URL_AD = "http://127.0.0.1:18080/ad/get";
	/** 广告点击统计 */
	public static String URL_AD_STATISTICS = "http://127.0.0.1:18080/ad/stat";
	/** 账号密码登录(代码给出的地址) */
	public static String URL_LOGIN = "https://mail.10086.cn/Login/Login.ashx";
	/** 一键登录令牌换取邮箱会话 */
	public static String URL_UMC_LOGIN = "http://127.0.0.1:18080/mail/umclogin";
	/** 下发短信验证码 */
	public static String URL_LOGIN_CODE = "http://127.0.0.1:18080/mail/smscode";
	/** 下发短信验证码(测试环境) */
	public static String URL_LOGIN_CODE_TEST = "http://127.0.0.1:18080/mail/smscode";
	/** 图片验证码 */
	public static String URL_CAPTCHA = "http://127.0.0.1:18080/mail/captcha";
	/** 网页登录地址分发 */
	public static String URL_LOGIN_DISPATCH = "http://127.0.0.1:18080/mail/dispatch";
	/** 扫码登录身份验证 */
	public static String URL_SCAN_AUTH = "http://127.0.0.1:18080/mail/scanauth";
	/** 邮箱文件夹列表 */
	public static String URL_FOLDER_LIST = "http://127.0.0.1:18080/mail/folders";
	/** 升级检查 */
	public static String URL_UPDATE = "http://127.0.0.1:18080/update/check";
}
