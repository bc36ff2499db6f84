/*
 * Logs a user into the mail web service by posting a form with a hashed password to a login
 * endpoint, then reads the redirect that comes back. buildLoginForm and buildVerifyLoginForm build
 * the POST body. postLogin builds the URL through buildLoginUrl, sends the body with redirects
 * disabled, and passes the response headers to handleRedirect. handleRedirect decides success or
 * failure from the Location header and reports through the ResultCallback. On success it copies
 * session cookie values into CookieStore; on failure it records the error codes in static fields
 * that hasErrorMessage checks later. The public login entry points start a new thread and return
 * at once.
 */
package cn.evledex.maillauncher.login;

import android.util.Log;

import cn.evledex.maillauncher.request.ScanRequest;
import cn.evledex.task.model.ProxyConfig;
import cn.evledex.task.model.ProxyConfigManager;
import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.callback.ResultCallback;
import cn.evledex.maillauncher.request.BrowserLoginEntity;
import cn.evledex.maillauncher.request.DispatchUrlEntity;
import cn.evledex.maillauncher.utils.DecriptUtil;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.SharedPreferencesUtils;
import cn.evledex.maillauncher.utils.StringUtil;
import cn.evledex.maillauncher.utils.UrlConstant;
import cn.evledex.maillauncher.utils.UserUtils;

import com.taltavik.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * Instances carry per-login settings (mode flags, target mail, notify flag, callback), while error
 * state, skin and message tables are static and shared by every instance.
 */
public class LoginHelper {

	/**
	 * Filled in the static block below together with warnCodes; neither list is read anywhere in
	 * this class.
	 */
	public static final List<String> errorCodes = new ArrayList<String>();
	public static final List<String> warnCodes = new ArrayList<String>();

	public static int loginCount = 0;

	/**
	 * Substitutes an EmptyLoginCallback for a null callback, so every instance built here has a
	 * callback to report to.
	 */
	public static final LoginHelper create(ResultCallback callback) {
		if (callback == null) {
			callback = new EmptyLoginCallback();
		}

		return new LoginHelper(callback);
	}

	/**
	 * Stores the timestamp under the per-user key from buildLoginTimeKey. getLoginTime reads it
	 * back with the same key and store, and isLoginExpired uses it to decide the isnotnotify URL
	 * flag.
	 */
	public static void saveLoginTime(String user, long timestamp) {
		SharedPreferencesUtils.setValueInPrivateMode(buildLoginTimeKey(user),
				timestamp, "lt");
	}

	/**
	 * handleRedirect looks up the message shown to the user by the m= code from the failure
	 * redirect. A code with no entry here is still reported, but with a null message.
	 */
	public static HashMap<String, String> errorMessages = new HashMap<String, String>();
	static {

		errorCodes.add("0");
		errorCodes.add("11");
		errorCodes.add("103");

		errorCodes.add("104");
		errorCodes.add("201");
		errorCodes.add("202");
		errorCodes.add("203");
		errorCodes.add("204");
		errorCodes.add("205");
		errorCodes.add("999");
		errorCodes.add("S025");

		warnCodes.add("1");
		warnCodes.add("S001");

		errorMessages.put("0","系统检测您可能不在常用地区登录邮箱，为了帐号安全性，请输入图片验证码");
		errorMessages.put("1", "用户名或密码错误，请重新输入,密码大小写必须正确。");
		errorMessages.put("2", "别名或手机号码不存在，请重新输入");
		errorMessages.put("3", "您的帐户已注销，如果要继续使用邮箱，请重新注册");
		errorMessages.put("4", "您的帐户还没有开通邮箱，请通过注册入口注册");
		errorMessages.put("5", "由于手机号码欠费停机或者其它原因，您的139邮箱帐号已被暂时冻结");
		errorMessages.put("6", "操作错误次数达到了系统限制，请在30分钟后再试");
		errorMessages.put("7", "系统繁忙，请稍候重试");
		errorMessages.put("10", "由于手机号码欠费停机或者其它原因，您的139邮箱帐号已被暂时冻结");
		errorMessages.put("11", "您登录次数过于频繁，为保障安全，请输入图片验证码");
		errorMessages.put("24", "邮箱需验证身份后才可登录，请编辑短信JS发送到10658139或电脑访问mail.10086.cn按提示登录");

		errorMessages.put("100", "请输入别名或手机号码");
		errorMessages.put("101", "请输入邮箱密码");
		errorMessages.put("102", "邮箱密码不能超过30个字符");

		errorMessages.put("103", "您登录次数过于频繁，为保障安全，请输入图片验证码");
		errorMessages.put("104", "您输入的验证码不正确,请重新输入");

		errorMessages.put("201", "请输入验证码");
		errorMessages.put("202", "验证码错误，请重新输入");
		errorMessages.put("203", "验证码异常，请重试");
		errorMessages.put("204", "验证码已失效，请重新输入");
		errorMessages.put("205", "您验证码操作太过频繁，请稍后再试");
		errorMessages.put("999", "系统繁忙，请稍候重试");
		errorMessages.put("23", "未知系统异常");
	}

	/**
	 * Only hasErrorMessage reads this map, and only its keys; its values are never consulted in
	 * this class. Many service codes share the same "S001" value.
	 */
	private static HashMap<String, String> serverMessages = new HashMap<String, String>();
	static {
		serverMessages.put("0", "系统检测您可能不在常用地区登录邮箱，为了帐号安全性，请输入图片验证码");
		serverMessages.put("1", "您输入的用户名或密码错误，请重新输入");
		serverMessages.put("2", "别名或手机号码不存在，请重新输入");
		serverMessages.put("3", "您的帐户已注销，如果要继续使用邮箱，请重新注册");
		serverMessages.put("4", "您的帐户还没有开通邮箱，请通过注册入口注册");
		serverMessages.put("5", "由于手机号码欠费停机或者其它原因，您的139邮箱帐号已被暂时冻结");
		serverMessages.put("10", "由于手机号码欠费停机或者其它原因，您的139邮箱帐号已被暂时冻结");
		serverMessages.put("11", "输错次数过多，请输入图片验证码");
		serverMessages.put("24", "邮箱需验证身份后才可登录，请编辑短信JS发送到10658139或电脑访问mail.10086.cn按提示登录");
		serverMessages.put("S025", "异地登录需要图片验证码");
		serverMessages.put("S026", "强制修改密码");

		serverMessages.put("100", "请输入别名或手机号码");
		serverMessages.put("101", "请输入邮箱密码");
		serverMessages.put("102", "邮箱密码不能超过30个字符");

		serverMessages.put("103", "您登录次数过于频繁，为保障安全，请输入图片验证码");
		serverMessages.put("104", "您输入的验证码不正确,请重新输入");

		serverMessages.put("201", "请输入验证码");
		serverMessages.put("202", "验证码错误，请重新输入");
		serverMessages.put("203", "验证码异常，请重试");
		serverMessages.put("204", "验证码已失效，请重新输入");
		serverMessages.put("205", "您验证码操作太过频繁，请稍后再试");

		serverMessages.put("999", "系统繁忙，请稍候重试");

		serverMessages.put("S001", "S001");
		serverMessages.put("S003", "S001");
		serverMessages.put("S010", "S001");
		serverMessages.put("S006", "S001");
		serverMessages.put("S024", "S001");
		serverMessages.put("S219", "S001");

		serverMessages.put("S011", "S001");
		serverMessages.put("MW0005", "S001");
		serverMessages.put("MW0008", "S001");
		serverMessages.put("MW0009", "S001");

	}

	/**
	 * Set by handleRedirect from the cookiepartid cookie suffix and kept across instances until
	 * another successful login overwrites it.
	 */
	public static String skin;

	private ResultCallback callback;
	/**
	 * Static, so the last failure code persists across instances until a successful login clears
	 * both fields to empty strings.
	 */
	private static String lastErrorCode = "";
	private static String lastErrorSubCode = "";

	static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Each flag swaps in a different login endpoint in buildLoginUrl and a matching success page
	 * in handleRedirect; they are checked in the order ipad, ipadTs, rd139.
	 */
	private boolean ipadMode = false;
	private boolean ipadTsMode = false;
	private boolean rd139Mode = false;

	/**
	 * When set, adds a shortAddr parameter to the login URL and changes how handleRedirect
	 * recognises success.
	 */
	private String targetMail = null;
	private boolean notNotify = false;

	private LoginHelper(ResultCallback callback) {
		this.callback = callback;
	}

	private static String buildLoginTimeKey(String user) {
		return String.format("%s_%s", "ltk", user);
	}

	/**
	 * Treats a login older than two hours as expired. A user who was never saved reads 0, so now -
	 * 0 is far above 7200000 and the result is true. A login saved one hour ago gives 3600000 <
	 * 7200000, so the result is false.
	 */
	private static boolean isLoginExpired(String user, long now) {
		long last = getLoginTime(user);
		if (now - last < 7200000l) { // 两小时
			return false;
		} else {
			return true;
		}
	}

	private static long getLoginTime(String user) {
		return SharedPreferencesUtils.getValueInPrivateMode("lt",
				buildLoginTimeKey(user), 0l);
	}

	/**
	 * Builds the URL-encoded body UserName=…&Password=…&auto=1&authType=2. For the username "a b",
	 * that is "UserName=a+b&Password=<hash>&auto=1&authType=2".
	 */
	static final String buildLoginForm(String username, String password) {

		StringBuilder postBuilder = new StringBuilder();
		try {

			// The server receives only a SHA-1 of a fixed prefix joined to the plain password,
			// never the password itself.
			String sha1Password = DecriptUtil.SHA1("fetion.com.cn:" + password);

			postBuilder.append(URLEncoder.encode("UserName", "UTF-8"))
					.append("=")
					.append(URLEncoder.encode(username, "UTF-8"));
			postBuilder.append("&");
			postBuilder.append(URLEncoder.encode("Password", "UTF-8"))
					.append("=")
					.append(URLEncoder.encode(sha1Password, "UTF-8"));
			postBuilder.append("&");
			postBuilder.append(URLEncoder.encode("auto", "UTF-8")).append("=")
					.append(URLEncoder.encode("1", "UTF-8"));
			postBuilder.append("&");
			postBuilder.append(URLEncoder.encode("authType", "UTF-8"))
					.append("=").append(URLEncoder.encode("2", "UTF-8"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return postBuilder.toString();
	}

	/**
	 * Extends the plain login form with VerifyCode and verifyAgentId. The same token is also
	 * passed to postLogin as sessionId, where it becomes the agentid cookie and adds v=1 to the
	 * URL.
	 */
	static final String buildVerifyLoginForm(String username, String password,
			String code, String token) {
		StringBuilder postBuilder = new StringBuilder(buildLoginForm(username,
				password));
		try {
			postBuilder.append("&");
			postBuilder.append(URLEncoder.encode("VerifyCode", "UTF-8"))
					.append("=").append(URLEncoder.encode(code, "UTF-8"));
			postBuilder.append("&");

			postBuilder
					.append(URLEncoder.encode("verifyAgentId", "UTF-8"))
					.append("=").append(URLEncoder.encode(token, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return postBuilder.toString();
	}

	/**
	 * Wraps the callback in a DispatchUrlReceiver inside a BrowserLoginEntity request, then hands
	 * the request to a newly started thread and returns at once.
	 */
	public final static void startLogin(ResultCallback callback) {
		BrowserLoginEntity requestEntity = new BrowserLoginEntity(
				new DispatchUrlReceiver(callback));
		ScanRequest request = new ScanRequest(requestEntity);
		Thread networkThread = new Thread(new DeferredCallTask(request));
		networkThread.start();
	}

	/**
	 * Same pattern as startLogin, but with a DispatchUrlEntity, a DispatchFormReceiver and a
	 * ScheduledCallTask.
	 */
	public final static void startLoginWithCode(ResultCallback callback) {
		DispatchUrlEntity requestEntity = new DispatchUrlEntity(
				new DispatchFormReceiver(callback));
		ScanRequest request = new ScanRequest(requestEntity);
		Thread networkThread = new Thread(new ScheduledCallTask(request));
		networkThread.start();
	}

	/**
	 * Builds the login URL from the loginUrl field plus optional parameters. If any step throws,
	 * the exception is printed and null is returned; postLogin then fails on url.getProtocol() and
	 * reports its network error.
	 */
	private URL buildLoginUrl(String user, String token) {
		// The mode branches overwrite the loginUrl field itself, so the chosen endpoint stays in
		// place for later calls on this instance.
		if (ipadMode) {
			loginUrl = "http://login.staging-a.example/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=10239&loginFailureUrl=http%3A%2F%2Fweb.staging-a.example:8082%2F&loginSuccessUrl=http%3A%2F%2Fweb.staging-a.example:8082%2Fhtml%2Fwelcome.html";
		} else if (ipadTsMode) {
			loginUrl = "http://login.staging-b.example/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=10239&loginFailureUrl=http%3A%2F%2Fweb.staging-b.example:18082%2F&loginSuccessUrl=http%3A%2F%2Fweb.staging-b.example:18082/ipad/ipad.html";
		} else if (rd139Mode) {
			loginUrl = "http://login.staging-c.example/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=10239&loginFailureUrl=http%3A%2F%2Fweb.staging-c.example%2F&loginSuccessUrl=http%3A%2F%2Fweb.staging-c.example%2Fhtml%2Fwelcome.html";
		}

		URL url = null;
		try {

			// A non-null token marks a login with a verify code and adds v=1 to the URL.
			if (token != null) {
				url = new URL(loginUrl + "&v=1");
			} else {
				url = new URL(loginUrl);
			}

			// targetMail and "&ver=66" are GBK-encoded together, so that ampersand becomes part of
			// the shortAddr value rather than a separate parameter.
			if (targetMail != null) {
				MailLog.i("test", "targetMailParam: " + targetMail);

				url = new URL(url.toString() + "&shortAddr="
						+ URLEncoder.encode(targetMail + "&ver=66", "GBK"));
			}

			// A login saved within the last two hours sets notNotify to true. Nothing in this
			// method resets it, so it stays true for later calls on this instance.
			if (!isLoginExpired(user, System.currentTimeMillis())) {
				notNotify = true;
			}

			if (notNotify) {
				url = new URL(url.toString() + "&isnotnotify=1");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Default endpoint, used when no mode flag is set. Field initialisers run before the
	 * constructor body, so this value is in place before buildLoginUrl can read it.
	 */
	private String loginUrl = UrlConstant.URL_LOGIN + "?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=10239&loginFailureUrl=http%3A%2F%2Fhtml5.mail.10086.cn%2F&loginSuccessUrl=http%3A%2F%2Fhtml5.mail.10086.cn%2Fhtml%2Fwelcome.html";

	/**
	 * Removes a fixed host prefix so only the remaining path is sent as shortAddr. A null argument
	 * throws NullPointerException.
	 */
	public LoginHelper setTargetMail(String targetMail) {
		this.targetMail = targetMail.replace("http://y.10086.cn", "");
		return this;
	}

	/**
	 * Setting this to false does not stop buildLoginUrl from turning it back on when the last
	 * login is less than two hours old.
	 */
	public LoginHelper setNotNotify(boolean isNotNotify) {
		this.notNotify = isNotNotify;
		return this;
	}

	/**
	 * Runs synchronously on the calling thread. It sends the form, accepts only status 200 or 302,
	 * and leaves the credential outcome to handleRedirect. Every other status and every exception
	 * is reported as onError("408", …). The finally block closes the streams and disconnects the
	 * connection on every path.
	 */
	final void postLogin(String username, String postDataString,
			String sessionId) {
		HttpURLConnection conn = null;

		InputStream in = null;
		OutputStream out = null;
		try {
			URL url = buildLoginUrl(username, sessionId);
			MailLog.i("login Url: " + url);

			Log.d("LoginUtils", ("URL:" + url));

			MailLog.i("test", "doLogin URL:" + url);
			
			/*
			 * 设置代理信息
			 */
			ProxyConfig proxyConfig = ProxyConfigManager.getInstance()
					.getCurrentInfo();
			// Only the plain-http branch routes through a configured proxy, using proxyConfig.name
			// as the host and proxyConfig.count as the port. Both https branches open a direct
			// connection.
			if (url.getProtocol().toLowerCase().equals("https")) {
				MailLog.i("test", "https");
				if (proxyConfig != null
						&& StringUtil.isNullOrEmpty(proxyConfig.name)) {
					conn = (HttpsURLConnection) HttpInstrumentation
							.openConnection(url.openConnection());
				} else {
					conn = (HttpsURLConnection) HttpInstrumentation
							.openConnection(url.openConnection());
				}
			} else {
				MailLog.i("test", "http");
				if (proxyConfig != null
						&& !StringUtil.isNullOrEmpty(proxyConfig.name)) {
					conn = (HttpURLConnection) HttpInstrumentation
							.openConnectionWithProxy(url
									.openConnection(new Proxy(Proxy.Type.HTTP,
											new InetSocketAddress(
													proxyConfig.name, proxyConfig.count))));
				} else {
					conn = (HttpURLConnection) HttpInstrumentation
							.openConnection(url.openConnection());
				}
			}

			// The verify token travels as an agentid cookie as well as the v=1 URL flag, so the
			// server can tie the code to the earlier challenge.
			if (sessionId != null) {
				conn.addRequestProperty("Cookie", new StringBuffer().append(
						"agentid=").append(sessionId).append(";").toString());
			}

			// Redirects must not be followed automatically. The 302 Location header is the login
			// result, and following it would hide that header from handleRedirect.
			conn.setInstanceFollowRedirects(false);
			conn.addRequestProperty("Accept-Encoding", "gzip,deflate");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);

			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

			out = conn.getOutputStream();

			// A null body still opens the output stream, so the request is sent as a POST with an
			// empty body.
			if (postDataString != null) {
				final byte[] formContent = postDataString.getBytes("UTF-8");
				out.write(formContent, 0, formContent.length);
				out.flush();
			}

			int responseCode = conn.getResponseCode();
			Log.d("LoginUtils", "doLogin|HttpResponseCode:" + responseCode);

			// The headers are stored on the instance before handleRedirect runs, because
			// handleRedirect reads them from the responseHeaders field rather than taking them as
			// a parameter.
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				this.responseHeaders = conn.getHeaderFields();

				handleRedirect(username);

				// loginResult reflects only the HTTP status. Wrong credentials still give
				// "SUCCESS" here, and that outcome reaches the caller only through the callback in
				// handleRedirect.
				loginResult = "SUCCESS";
				return;
			}
			loginResult = "ERROR_SERVER";
			callback.onError("408", "网络不给力，请稍后再试1");
		} catch (Exception e) {
			e.printStackTrace();
			MailLog.i("test", "Exception: " + e.toString());

			callback.onError("408", "网络不给力，请稍后再试2");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Decides the login outcome from the Location header. On success it extracts session values
	 * from Set-Cookie and the mid from the URL, then calls onSuccess(null). On failure it parses
	 * the m= code (and optional ec= subcode) and calls onError. Any unexpected exception,
	 * including a missing Location header, ends in onError("-1", null).
	 */
	private final void handleRedirect(String username) {
		if (this.responseHeaders != null) {
			try {
				// Header names are copied with upper-case keys so the lookups below match whatever
				// case the server used. HttpURLConnection reports the status line under a null
				// key, which is stored as "NULL".
				HashMap<String, List<String>> headers = new HashMap<String, List<String>>();
				Set<Entry<String, List<String>>> headerEntries = this.responseHeaders
						.entrySet();
				for (Entry<String, List<String>> headerEntry : headerEntries) {
					String key = headerEntry.getKey();
					if (key == null) {
						headers.put("NULL", headerEntry.getValue());
					} else {
						String entryKey = headerEntry.getKey();
						headers.put(entryKey.toUpperCase(),
								headerEntry.getValue());
					}
				}
				// With no Location header, get returns null and .get(0) throws. The outer catch
				// turns that into onError("-1", null).
				String loginUrl = headers.get("LOCATION").get(0);

				boolean loginSuccess = false;
				if (loginUrl != null) {
					MailLog.i("test", "redirectUrl: " + loginUrl);
					if (ipadMode) {
						loginSuccess = loginUrl
								.toUpperCase()
								.contains(
										"http://web.staging-a.example:8082/html/welcome.html"
												.toUpperCase());
					} else if (ipadTsMode) {
						loginSuccess = loginUrl
								.toUpperCase()
								.contains(
										"http://web.staging-b.example:18082/ipad/ipad.html"
												.toUpperCase());
					} else {
						// With a target mail, any redirect without "&m=" counts as success, since
						// the failure redirects carry their error code in m=.
						if (targetMail != null) {
							loginSuccess = loginUrl.contains("&m=") ? false
									: true;
						} else {
							loginSuccess = loginUrl
									.toUpperCase()
									.contains(
											"html5.mail.10086.cn/html/welcome.html"
													.toUpperCase());
						}
					}
				}

				// Clearing both codes here makes hasErrorMessage return false after a successful
				// login.
				if (loginSuccess) {
					lastErrorSubCode = "";
					lastErrorCode = "";
					// 获得cookie并保存
					List<String> cookieList = headers.get("SET-COOKIE");

					// If the success redirect has no Set-Cookie header, this block is skipped and
					// control falls through to the final onError("-1", null).
					if (cookieList != null) {
						StringBuffer str = new StringBuffer();
						for (String cookie : cookieList) {
							str.append(cookie);
							str.append(";");
						}
						CookieStore.setCookie(str.toString());

						MainActivity.loginCookie = str.toString();

						// Each extraction takes the text between the name and the next ';' and
						// stops at the first match. A cookie whose value has no trailing ';' is
						// skipped, so that field keeps its previous value.
						for (String cookie : cookieList) {
							int pos = cookie.indexOf("Os_SSo_Sid=");
							if (pos != -1) {
								int endpos = cookie.indexOf(";", pos);
								if (endpos != -1) {
									CookieStore
											.setSid(cookie
													.substring(
															pos + "Os_SSo_Sid="
																	.length(),
															endpos));
									break;
								}
							}
						}

						// This lookup needs the sid found just above, so the two loops must stay
						// in this order. If no sid was found, the key is built from whatever value
						// getSid returns.
						String k = "Os_SSO_" + CookieStore.getSid() + "=";
						for (String cookie : cookieList) {
							int pos = cookie.indexOf(k);
							if (pos != -1) {
								int endpos = cookie.indexOf(";", pos);
								if (endpos != -1) {
									CookieStore.setOsSsoSid(cookie
											.substring(
													pos + k.length(),
													endpos));
									break;
								}
							}
						}

						for (String cookie : cookieList) {
							int pos = cookie.indexOf("RMKEY=");
							if (pos != -1) {
								int endpos = cookie.indexOf(";", pos);
								if (endpos != -1) {
									CookieStore.setRmKey(cookie.substring(
											pos + "RMKEY=".length(), endpos));
									break;
								}
							}
						}

						for (String cookie : cookieList) {
							int pos = cookie.indexOf("UserData=");
							if (pos != -1) {
								int endpos = cookie.indexOf(";", pos);
								if (endpos != -1) {
									CookieStore
											.setUserData(cookie.substring(
													pos + "UserData=".length(),
													endpos));
									break;
								}
							}
						}

						for (String cookie : cookieList) {
							int pos = cookie.indexOf("cookiepartid=");
							if (pos != -1) {
								int endpos = cookie.indexOf(";", pos);
								if (endpos != -1) {
									CookieStore.setPartId(cookie.substring(
											pos + "cookiepartid=".length(),
											endpos));
									break;
								}
							}
						}

						// The uin is saved both per username and as the current value.
						for (String cookie : cookieList) {
							int pos = cookie.indexOf("uin=");
							if (pos != -1) {
								int endpos = cookie.indexOf(";", pos);
								if (endpos != -1) {
									String uin = cookie.substring(
											pos + "uin=".length(), endpos);
									MailLog.i("test", "save uin: " + uin);
									CookieStore.setUinFor(username, uin);
									CookieStore.setUin(uin);

									break;
								}
							}
						}

						// The skin is the text between "cookiepartid" and the next '=', and it
						// must be at least two characters long. For "cookiepartid12=abc" the '='
						// is at 14, and 14 > 13, so the skin is "12". "cookiepartid=5;" gives no
						// skin, because the '=' at 12 is not > 13.
						for (String cookieItem : cookieList) {
							int skinStartIndex = cookieItem
									.indexOf("cookiepartid");
							MailLog.i("test", "skinStartIndex: "
									+ skinStartIndex);
							if (skinStartIndex != -1) {
								int skinEndIndex = cookieItem.indexOf("=",
										skinStartIndex);
								if (skinEndIndex != -1
										&& skinEndIndex > skinStartIndex
												+ "cookiepartid".length() + 1) {
									skin = cookieItem
											.substring(
													skinStartIndex
															+ "cookiepartid"
																	.length(),
													skinEndIndex);
									MailLog.i("test", "skin: " + skin);

									CookieStore.setSkin(skin);
									break;
								}
							}
						}

						/********************
						 * 取出mid
						 *******************/
						int indexMid = loginUrl.indexOf("mid=");
						// The mid comes from the redirect URL rather than a cookie, and runs to
						// the next '&' or to the end of the URL.
						if (indexMid != -1) {
							int indexMidEnd = loginUrl.indexOf("&",
									indexMid);
							if (indexMidEnd != -1) {
								String mid = loginUrl.substring(indexMid
										+ "mid=".length(), indexMidEnd);
								CookieStore.setMid(mid);
							} else {
								String mid = loginUrl.substring(indexMid
										+ "mid=".length());
								CookieStore.setMid(mid);
							}
						}

						/* LOGINUSRNUMBER */
						for (String cookie : cookieList) {
							// The name is matched without regard to case, by upper-casing the
							// cookie to find the position. The value is then cut from the original
							// cookie, so its case is kept.
							int pos = cookie.toUpperCase().indexOf(
									"LOGIN_USERNUMBER=");
							if (pos != -1) {
								int endpos = cookie.indexOf(";", pos);
								if (endpos != -1) {
									String userNumber = cookie.substring(
											pos + "LOGIN_USERNUMBER="
													.length(), endpos);

									MailLog.i("test", "loginUserNumber: "
											+ userNumber);
									CookieStore.setUserPushPhoneNumberFor(
											username, userNumber);
									break;
								}
							}
						}

						if (this.callback != null) {
							this.callback.onSuccess(null);
						}

						return;
					}
				} else {
					Log.d("LoginUtils", ("FailUrl:" + loginUrl));
					Exception parseError = null;
					try {
						// For a Location like "...?m=1&ec=S001&x", this yields code "1" and
						// subcode "S001". If "m=" is absent, indexM is -1 and substring throws, so
						// the generic "-1" error below is reported instead.
						int indexM = loginUrl.indexOf("m=");
						int indexMEnd = loginUrl.indexOf("&", indexM);
						String code = loginUrl.substring(indexM,
								indexMEnd != -1 ? indexMEnd : loginUrl.length()).replace(
								"m=", "");

						Log.d("LoginUtils", ("errorCode:" + code));
						String errorMsg = errorMessages.get(code);

						lastErrorCode = code;
						// the sub code is optional
						try {
							// The subcode needs a '&' after it. If there is none, or no "ec=",
							// substring throws, the error is ignored, and lastErrorSubCode keeps
							// its earlier value.
							int indexE = loginUrl.indexOf("ec=");
							String ec = loginUrl.substring(indexE,
									loginUrl.indexOf("&", indexE)).replace(
									"ec=", "");

							lastErrorSubCode = ec;
						} catch (Exception e2) {
						}

						// The code comes from the server, so a code missing from errorMessages is
						// still reported, with a null message.
						this.callback.onError(code, errorMsg);

						return;
					} catch (Exception e1) {
						parseError = e1;
					}

					this.callback.onError("-1", "看来遇到点麻烦，请重新再试");
					parseError.printStackTrace();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();

				this.callback.onError("-1", null);
				return;
			}
		}

		if (callback != null) {
			callback.onError("-1", null);
		}
	}

	public Map<String, List<String>> responseHeaders;

	public String loginResult;

	/**
	 * Uses the stored account and password, and returns without any callback when either one is
	 * null or empty.
	 */
	public final void loginWithSavedAccount() {
		String user = UserUtils.getUserAccount();
		String password = UserUtils.getUserPassword();

		if (StringUtil.isNullOrEmpty(user)
				|| StringUtil.isNullOrEmpty(password)) {
			return;
		}

		Thread networkThread = new Thread(new CredentialLoginRetryTask(this,
				user, password));
		networkThread.start();
	}

	/**
	 * Hands the credentials to a CredentialLoginTask on a new thread and returns at once. The
	 * result arrives through this instance's callback.
	 */
	public final void login(String user, String password) {
		MailLog.i("test", "login");
		Thread networkThread = new Thread(new CredentialLoginTask(this, user,
				password));
		networkThread.start();
	}

	/**
	 * Note the argument order: token comes before code here, but TokenLoginTask receives password,
	 * code, token.
	 */
	public final void loginWithVerifyCode(String user, String token, String code,
			String password) {
		Thread networkThread = new Thread(new TokenLoginTask(this, user, password,
				code, token));
		networkThread.start();
	}

	/**
	 * True when either the last error code or the last subcode is a key in serverMessages. Both
	 * start as empty strings and are reset after a successful login; an empty string is not a key,
	 * so the result is then false.
	 */
	public static boolean hasErrorMessage() {
		if (serverMessages.containsKey(lastErrorCode)
				|| serverMessages.containsKey(lastErrorSubCode)) {
			return true;
		}

		return false;
	}
}
