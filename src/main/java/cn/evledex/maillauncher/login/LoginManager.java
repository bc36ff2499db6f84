/*
 * Drives the mobile auto-login and turns its result into a mail session. umcAutoLogin checks the
 * network and starts the SDK; AutoLoginCallback and PostDataTask then call buildMailSentData,
 * postRequest and handleLoginResult on a worker thread. handleLoginResult copies session values
 * from the JSON reply into CookieStore and the static fields, and saveCookie joins them into one
 * cookie string. The UI hears only through Handler messages: 65537 at start, 131080 with the
 * server summary on success, 196617 for a rejected or unparsable reply and 131081 for other
 * errors.
 */
package cn.evledex.maillauncher.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.NetManager;
import cn.evledex.maillauncher.utils.UrlConstant;

import com.taltavik.agent.android.instrumentation.HttpInstrumentation;
import com.taltavik.agent.android.instrumentation.JSONArrayInstrumentation;
import com.taltavik.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import mail139.launcher.R;
import mail139.umcsdk.UMCSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

	private Handler handler;
	private Context context;

	/**
	 * Static, so they hold the last login's values across instances; handleLoginResult must fill
	 * them before saveCookie reads them.
	 */
	public static String uinLast4;
	public static String loginUserNumber;
	public static String provCode;
	public static Map<String, List<String>> responseHeaders;

	/**
	 * Starts as R.string.login_fail; AutoLoginCallback may replace it with a code-specific
	 * message, which later failures then reuse.
	 */
	String loginFailMessage;
	String phoneNumber;

	public LoginManager(Handler handler, Context context) {
		super();
		this.handler = handler;
		this.context = context;
		loginFailMessage = context.getString(R.string.login_fail);
	}

	/**
	 * Messages are queued on the given Handler and processed on its thread, not on the network
	 * thread that calls this.
	 */
	private void sendMessage(int what, String obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	/**
	 * Builds a form-encoded body of eight key=value pairs joined with &, each side URL-encoded as
	 * UTF-8, e.g. ver=2.0&sourceid=1.2&appid=5&passid=...&machinecode=...; a space in a value
	 * becomes +. If any encode call throws, the pairs appended so far are returned.
	 */
	static final String buildMailSentData(String passId, String token,
            String tokenNonce, String tokenTimeStamp, String machineCode)
    {
        StringBuilder postData = new StringBuilder();
        try
        {
            postData.append(URLEncoder.encode("ver", "UTF-8")).append("=")
                    .append(URLEncoder.encode("2.0", "UTF-8"));
            postData.append("&");
            postData.append(URLEncoder.encode("sourceid", "UTF-8")).append("=")
                    .append(URLEncoder.encode("1.2", "UTF-8"));
            postData.append("&");
            postData.append(URLEncoder.encode("appid", "UTF-8")).append("=")
                    .append(URLEncoder.encode("5", "UTF-8"));
            postData.append("&");
            postData.append(URLEncoder.encode("passid", "UTF-8")).append("=")
                    .append(URLEncoder.encode(passId, "UTF-8"));
            postData.append("&");
            postData.append(URLEncoder.encode("token", "UTF-8")).append("=")
                    .append(URLEncoder.encode(token, "UTF-8"));
            postData.append("&");
            postData.append(URLEncoder.encode("token_cnonce", "UTF-8"))
                    .append("=").append(URLEncoder.encode(tokenNonce, "UTF-8"));
            postData.append("&");
            postData.append(URLEncoder.encode("token_timestamp", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(tokenTimeStamp, "UTF-8"));
            postData.append("&");
            postData.append(URLEncoder.encode("machinecode", "UTF-8"))
                    .append("=").append(URLEncoder.encode(machineCode, "UTF-8"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return postData.toString();
    }

	/**
	 * 根据返回码获取对应的错误信息
	 */
	final String getErrorMessage(String code) {
		// Only "212" and "888" have their own messages; any other code, including null, falls back
		// to R.string.login_fail.
		String message = context.getString(R.string.login_fail);
		if ("212".equals(code)) {
			message = context.getString(R.string.msg_sms_sent_fail);
		} else if ("888".equals(code)) {
			message = context.getString(R.string.not_support_mobile_login);
		}
		return message;
	}

	/**
	 * 保存cookie
	 */
	private void saveCookie(String rmkey, String partId, String uin, String sid,
			String skin) {
		// Produces one string of semicolon-terminated entries; with uinLast4 "4321", the part,
		// skin and province entries are named cookiepartid4321, html5SkinPath4321 and
		// provCode4321.
		StringBuffer Cookie = new StringBuffer();
		LoginSession.uinLast4 = uinLast4;
		Cookie.append("RMKEY=");
		Cookie.append(rmkey);
		Cookie.append(";");
		Cookie.append("cookiepartid");
		Cookie.append(uinLast4);
		Cookie.append("=");
		Cookie.append(partId);
		Cookie.append(";");
		Cookie.append("Os_SSo_Sid=");
		Cookie.append(sid);
		Cookie.append(";");
		Cookie.append("uin=");
		Cookie.append(uin);
		Cookie.append(";");
		Cookie.append("html5SkinPath");
		Cookie.append(uinLast4);
		Cookie.append("=");
		Cookie.append(skin);
		Cookie.append(";");
		Cookie.append("login_UserNumber");
		Cookie.append("=");
		Cookie.append(loginUserNumber);
		Cookie.append(";");
		Cookie.append("provCode");
		Cookie.append(uinLast4);
		Cookie.append("=");
		Cookie.append(provCode);
		Cookie.append(";");

		MainActivity.loginCookie = Cookie.toString();
		CookieStore.setCookie(Cookie.toString());
		MailLog.i("test", "UMCCookie saved");
	}

	/**
	 * 发送错误信息
	 */
	final void sendErrorMessage(String errorMessage) {
		sendMessage(131081,
				errorMessage);
	}

	public String postRequest(String postData) {
		String line = "";
		String result = "";
		PrintWriter out = null;
		BufferedReader in = null;
		try {
			URL url = null;
			url = new URL(UrlConstant.URL_UMC_LOGIN);
			URLConnection conn = HttpInstrumentation.openConnection(url.openConnection());
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty(
					"user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			// With output enabled the connection sends a POST; getHeaderFields below waits for the
			// reply after the body is flushed.
			conn.setDoOutput(true);
			conn.setDoInput(true);

			out = new PrintWriter(conn.getOutputStream());
			out.print(postData);
			out.flush();
			// Kept in the static responseHeaders, which each request overwrites.
			responseHeaders = conn.getHeaderFields();
			MailLog.i("test", responseHeaders.toString());

			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// Lines are joined without separators, so a multi-line reply arrives as a single line.
			while ((line = in.readLine()) != null) {
				result += line;
			}
			MailLog.i("test", "response length: " + result.length());
		} catch (Exception e) {
			// On any failure the handler gets loginFailMessage, and whatever was read so far is
			// returned, usually the empty string, which PostDataTask then skips.
			sendErrorMessage(loginFailMessage);
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	public void umcAutoLogin() {
		MailLog.i("test", "umcAutoLogin");
		// Offline, the network error is reported and the SDK login is not started.
		handler.sendEmptyMessage(65537);
		if (!NetManager.isNetAvailable(context)) {
			sendErrorMessage(context.getString(R.string.msg_net_invaliable));
			return;
		} 
		
		UMCSDK.getInstance().autoLogin(context,
				new AutoLoginCallback(this));

	}

	public void handleLoginResult(String result) {
		JSONObject object;
		try {
			// code and summary must both be present even on failure; a missing one throws
			// JSONException and is reported like a rejected login, with 196617.
			object = JSONObjectInstrumentation.init(result);
			String code = object.getString("code");
			String summary = object.getString("summary");
			if ("S_OK".equals(code)) {
				// The var field holds the session as a JSON string, so it is parsed a second time.
				String content = object.getString("var");
				MailLog.i("test", "content received");
				JSONObject obj = JSONObjectInstrumentation.init(content);
				String sid = obj.getString("sid");
				MailLog.i("test", "sid received");
				CookieStore.setSid(sid);
				String rmkey = obj.getString("rmkey");
				CookieStore.setRmKey(rmkey);
				String partId = obj.getString("partid");
				CookieStore.setPartId(partId);
				String uin = obj.getString("uin");
				MailLog.i("test", "uin: " + uin);
				// Takes the last four characters, e.g. uin "87654321" gives "4321"; uin must be at
				// least four characters long for this substring.
				uinLast4 = uin.substring(uin.length() - 4, uin.length());
				MailLog.i("test", "uinLast4: " + uinLast4);
				CookieStore.setUin(uin);
				CookieStore.setSkin(uinLast4);
				provCode = obj.getString("prov");
				MailLog.i("test", "uin" + uin);
				loginUserNumber = obj.getString("userNumber");
				MailLog.i("test", "login_UserNumber" + loginUserNumber);
				String skinPath = "";
				JSONArray jsonArray = obj.getJSONArray("configs");
				MailLog.i("test",
						"jsonArray"
								+ (jsonArray instanceof JSONArray ? JSONArrayInstrumentation
										.toString((JSONArray) jsonArray) : jsonArray
										.toString()));
				// Scans every config entry; the last one with id "44" supplies skinPath from its
				// val2, and with none skinPath stays empty.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject skinPathObject = (JSONObject) jsonArray.get(i);
					String id = skinPathObject.getString("id");
					if ("44".equals(id)) {
						skinPath = skinPathObject.getString("val2");
					}
				}
				// Runs after uinLast4, provCode and loginUserNumber have been assigned above,
				// because saveCookie reads those statics.
				saveCookie(rmkey, partId, uin, sid, skinPath);
				sendMessage(131080, summary);
			} else {
				sendMessage(
						196617,
						loginFailMessage);
			}
		} catch (JSONException e) {
			sendMessage(196617,
					loginFailMessage);
			e.printStackTrace();
		}
	}

}
