package mail139.umcsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONObject;

import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.log.EventLogUploader;
import mail139.umcsdk.net.HttpRequestSender;
import mail139.umcsdk.net.NetRequest;
import mail139.umcsdk.utils.LogUtil;
import mail139.umcsdk.utils.NetworkStatusUtil;
import mail139.umcsdk.utils.PhoneInfoProvider;

/**
 * 一键登录SDK:按本机号码向一键登录服务器换取登录令牌
 */
public class UMCSDK {
	private static final String TAG = "UMCSDK";
	/** 一键登录成功的返回码 */
	public static final String CODE_SUCCESS = "103000";
	/** 正式环境地址(本机上的服务替身,见README) */
	public static String productionUrl = "http://127.0.0.1:18080/umc/";
	/** 测试环境地址 */
	public static String testUrl = "http://127.0.0.1:18080/umctest/";
	/** 中国移动IMSI前缀 */
	private static final String[] CMCC_IMSI_PREFIXES = {"46000", "46002", "46004", "46007", "46008"};

	private static UMCSDK instance;
	/**
	 * Read each time a request URL is built, so a change affects only requests built afterwards.
	 */
	private boolean test;

	public static synchronized UMCSDK getInstance() {
		if (instance == null) {
			instance = new UMCSDK();
		}
		return instance;
	}

	/**
	 * 选择测试或正式环境,须在init之前调用
	 */
	public void isTest(boolean isTest) {
		test = isTest;
	}

	public String getServerUrl() {
		return test ? testUrl : productionUrl;
	}

	/**
	 * 在主线程调用:记录初始化标志(事件日志读取)
	 */
	public void init(Context context) {
		EventLogUploader.saveInitConfig(context.getApplicationContext(), "1");
	}

	/**
	 * 一键登录,在后台线程请求,结果只通过callback返回一次
	 */
	public void autoLogin(final Context context, final CallbackGetAuthToken callback) {
		// Network and telephony calls run off the caller's thread; the callback therefore runs on
		// this new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestAuthToken(context.getApplicationContext(), callback);
			}
		}, "UMC autoLogin").start();
	}

	private void requestAuthToken(Context context, CallbackGetAuthToken callback) {
		String imsi = PhoneInfoProvider.getInstance(context).getSubscriberId();
		String code;
		String desc;
		JSONObject result = new JSONObject();
		// Checks run in order: SIM ready, then IMSI prefix, then the server; the first failure
		// sets code and desc.
		if (!"0".equals(NetworkStatusUtil.getSmsSendStatus(context))) {
			code = "212";
			desc = "上行短信发送失败";
		} else if (!isCmccNumber(imsi)) {
			code = "888";
			desc = "不支持该号码一键登录";
		} else {
			SharedPreferences accounts = getAccounts(context);
			AuthTokenRequest request = new AuthTokenRequest(context, imsi,
					accounts.getString(accounts.getString(imsi, ""), ""));
			int state = new HttpRequestSender(request).send();
			// A sent request whose body isn't JSON also takes the else branch.
			if (state == 1 && request.result != null) {
				result = request.result;
				code = result.optString("resultCode");
				desc = result.optString("desc");
			} else {
				// sentStatus, e.g. TIMEOUT or ERROR_NET, becomes the code, so it never equals
				// CODE_SUCCESS.
				code = request.sentStatus;
				desc = "网络异常";
			}
		}
		boolean success = CODE_SUCCESS.equals(code);
		// On the failure branches result is still an empty object, so these fields are null.
		String mobileNumber = result.optString("msisdn", null);
		String passId = result.optString("passid", null);
		if (success) {
			// 记住该号码的登录身份,下次登录沿用,logOut后重新开始
			getAccounts(context).edit().putString(imsi, mobileNumber).putString(mobileNumber, passId).commit();
		}
		LogUtil.d(TAG, "autoLogin code=" + code);
		EventLogUploader.scheduleDelayedLog(context, mobileNumber, "autoLogin", desc, imsi, code,
				Uri.parse(getServerUrl()).getHost(), "autoLogin", String.valueOf(System.currentTimeMillis()), null);
		// Reached once on every path; success is true only for code 103000.
		callback.onCallback(success, code, desc, passId, result.optString("token", null),
				result.optString("cnonce", null), result.optString("timestamp", null),
				result.optString("machinecode", null), mobileNumber, result.optString("uid", null));
	}

	/**
	 * 忘记该号码的登录身份
	 */
	public void logOut(Context context, String account) {
		// Removes only the entry keyed by account: an IMSI drops its link to a number, and a
		// number drops its passid.
		getAccounts(context).edit().remove(account).commit();
	}

	private static boolean isCmccNumber(String imsi) {
		for (String prefix : CMCC_IMSI_PREFIXES) {
			// Matches on the start of the IMSI only.
			if (imsi.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private static SharedPreferences getAccounts(Context context) {
		return context.getSharedPreferences("umc_accounts", Context.MODE_PRIVATE);
	}

	/**
	 * 换取登录令牌:func=UAGetAuthToken,带IMSI和已有的passid
	 */
	private static class AuthTokenRequest extends NetRequest {
		private final String imsi;
		private final String passId;
		JSONObject result;

		AuthTokenRequest(Context context, String imsi, String passId) {
			// No listener: requestAuthToken reads result after send returns.
			super(context, null);
			this.imsi = imsi;
			this.passId = passId;
			// Called here, after imsi and passId are set, because NetRequest's constructor does
			// not call it.
			buildUrl();
		}

		@Override
		protected void buildUrl() {
			// Uri.encode escapes & and =, so each value stays inside its own parameter.
			url = urlBuilder.append("&func=UAGetAuthToken&imsi=").append(Uri.encode(imsi))
					.append("&passid=").append(Uri.encode(passId)).toString();
		}

		@Override
		public void decodeReceiveData() {
			try {
				// A body that isn't a JSON object leaves result null, which requestAuthToken
				// treats as a network error.
				result = new JSONObject(receiveData);
			} catch (Exception e) {
				result = null;
			}
		}
	}
}
