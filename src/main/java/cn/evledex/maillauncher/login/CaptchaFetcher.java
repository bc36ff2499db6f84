package cn.evledex.maillauncher.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taltavik.agent.android.instrumentation.HttpInstrumentation;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.UrlConstant;

/**
 * 取图片验证码:图片及其agentid(应答的cookie),登录时随验证码一起提交
 */
public class CaptchaFetcher {

	public interface CaptchaCallback {
		void onError(String errorMsg);

		void onSuccess(String agentId, Bitmap verifyPic);
	}

	private final CaptchaCallback callback;

	private CaptchaFetcher(CaptchaCallback callback) {
		this.callback = callback;
	}

	public static final CaptchaFetcher create(CaptchaCallback callback) {
		return new CaptchaFetcher(callback);
	}

	/**
	 * 在新线程中获取,回调也在该线程
	 */
	public final void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetch();
			}
		}).start();
	}

	/**
	 * Success needs both an agentid cookie and a decodable image; anything else, including
	 * exceptions, reports onError.
	 */
	final void fetch() {
		HttpURLConnection conn = null;
		try {
			// The timestamp makes every address distinct, so a cached image is not returned.
			conn = (HttpURLConnection) HttpInstrumentation.openConnection(
					new URL(UrlConstant.URL_CAPTCHA + "?rnd=" + System.currentTimeMillis()).openConnection());
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			String agentId = null;
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
					continue;
				}
				for (String cookie : header.getValue()) {
					// Takes the value after "agentid=" up to the next ';' or the end, e.g.
					// "agentid=ab12; Path=/" gives "ab12". A later cookie overwrites an earlier
					// one.
					int pos = cookie.indexOf("agentid=");
					if (pos != -1) {
						int end = cookie.indexOf(";", pos);
						agentId = cookie.substring(pos + "agentid=".length(), end == -1 ? cookie.length() : end);
					}
				}
			}
			// A non-200 answer or an undecodable body leaves the picture null.
			Bitmap picture = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? BitmapFactory.decodeStream(conn.getInputStream()) : null;
			if (agentId != null && picture != null) {
				callback.onSuccess(agentId, picture);
			} else {
				callback.onError("验证码获取失败");
			}
		} catch (Exception e) {
			MailLog.i("CaptchaFetcher", "captcha failed: " + e);
			callback.onError("验证码获取失败");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
