/*
 * Builds the query string for one operation-log upload from a LogInfo and signs it. The
 * constructor hands context and listener to NetRequest, stores the LogInfo and then calls
 * buildUrl. buildUrl appends to the inherited urlBuilder and sets url, so url is ready when the
 * constructor returns. Device brand, model and Android release are added to the log values, and a
 * code parameter carries an MD5 over the raw values.
 */
package mail139.umcsdk.log;

import android.content.Context;
import android.os.Build;

import java.net.URLEncoder;

import cn.evledex.automail.framework.digest.Md5Utils;
import mail139.umcsdk.framework.net.IReceiverListener;
import mail139.umcsdk.net.NetRequest;
import mail139.umcsdk.utils.AesUtils;

public class LogUploadTask extends NetRequest {
	protected static final String TAG = LogUploadTask.class.getSimpleName();
	private LogInfo logInfo;
	private String brand = Build.BRAND; 
	private String model = Build.MODEL; 
	/**
	 * For example, a release of "12" gives "android12"; it is sent and signed unencoded.
	 */
	private String systemVersion = "android" + Build.VERSION.RELEASE;
	/**
	 * A fixed value that is both sent and signed.
	 */
	private String clientType = "0";
	
	public LogUploadTask(Context pContext, IReceiverListener receiverListener, LogInfo logInfo) {
		super(pContext, receiverListener);
		this.logInfo = logInfo;
		// logInfo must be set before this call, since buildUrl reads it; brand, model and
		// systemVersion are already set because field initializers run before the constructor
		// body.
		buildUrl();
	}

	protected void buildUrl() {
        try {
        	// Every parameter starts with '&' and is appended after whatever NetRequest put in
        	// urlBuilder.
        	urlBuilder.append("&func=UAUserOperLogNotify");
			urlBuilder.append("&operaction=");
			// Only operaction, account, model, opDesc and smsDesc are URL-encoded; other values go
			// in raw, and a null one appears as the text "null".
			urlBuilder.append(URLEncoder.encode(logInfo.getOperaction(), "utf-8"));
			urlBuilder.append("&operactiontype=");
			urlBuilder.append(logInfo.getOperactionType());
			urlBuilder.append("&imsi=");
			urlBuilder.append(logInfo.getImsi());
			urlBuilder.append("&imei=");
			urlBuilder.append(logInfo.getImei());
			urlBuilder.append("&pagetype=");
			urlBuilder.append(logInfo.getPageType());
			urlBuilder.append("&loginType=");
			urlBuilder.append(logInfo.getLoginType());
			urlBuilder.append("&authtype=");
			urlBuilder.append(logInfo.getAuthType());
			urlBuilder.append("&networktype=");
			urlBuilder.append(logInfo.getNetworkType());
			urlBuilder.append("&account=");
			// The encrypted account is URL-encoded for the query but goes into the signature in
			// its unencoded form.
			String accountOfEncrypt = AesUtils.encrypt(logInfo.getAccount(), "YOUR_ACCOUNT_KEY");
			urlBuilder.append(URLEncoder.encode(accountOfEncrypt, "utf-8"));
			urlBuilder.append("&clientid=");
			urlBuilder.append(logInfo.getClientId());
			urlBuilder.append("&status=");
			urlBuilder.append(logInfo.getStatus());
			urlBuilder.append("&mobilebrand=");
			urlBuilder.append(brand);
			urlBuilder.append("&mobilemodel=");
			urlBuilder.append(URLEncoder.encode(model, "utf-8"));
			urlBuilder.append("&mobilesystem=");
			urlBuilder.append(systemVersion);
			urlBuilder.append("&clienttype=");
			urlBuilder.append(clientType);
			urlBuilder.append("&speed=");
			urlBuilder.append(logInfo.getSpeed());
			urlBuilder.append("&authstarttime=");
			urlBuilder.append(logInfo.getAuthStartTime());
			urlBuilder.append("&authendtime=");
			urlBuilder.append(logInfo.getAuthEndTime());
			urlBuilder.append("&initstatus=");
			urlBuilder.append(logInfo.getInitStatus());
			urlBuilder.append("&serviceid=");
			urlBuilder.append(logInfo.getServiceId());
			
			// expertaccredit is sent, but it is not part of the code hash below.
			urlBuilder.append("&expertaccredit=");
			urlBuilder.append(logInfo.getExpertAccredit());
			
			
			urlBuilder.append("&servertime=");
			urlBuilder.append(logInfo.getServerTime());
			urlBuilder.append("&resultcode=");
			urlBuilder.append(logInfo.getResultCode());
			urlBuilder.append("&opdesc=");
			urlBuilder.append(URLEncoder.encode(logInfo.getOpDesc(), "utf-8"));
			urlBuilder.append("&smsstatus=");
			urlBuilder.append(logInfo.getSmsStatus());
			urlBuilder.append("&smsdesc=");
			urlBuilder.append(URLEncoder.encode(logInfo.getSmsDesc(), "utf-8"));
			
			urlBuilder.append("&code=");
			// Signature over the raw (not URL-encoded) parameter values
			String etemp = "";
			// The order is version, appId and msgId, then the log values in URL order without
			// expertAccredit, then timestamp and a fixed sign key. Changing, adding or reordering
			// any value changes the code, and a null value adds "null", just as it does in the
			// URL.
			etemp = Md5Utils.md5HexUpper(version+appId+msgId+logInfo.getOperaction()+logInfo.getOperactionType()
								+logInfo.getImsi()+logInfo.getImei()+logInfo.getPageType()+logInfo.getLoginType()
								+logInfo.getAuthType()
								+logInfo.getNetworkType()
								+accountOfEncrypt+logInfo.getClientId()+logInfo.getStatus()
								+brand+model+systemVersion+clientType+logInfo.getSpeed()
								+logInfo.getAuthStartTime()+logInfo.getAuthEndTime()+logInfo.getInitStatus()
								+logInfo.getServiceId()+logInfo.getServerTime()+logInfo.getResultCode()
								+logInfo.getOpDesc()+logInfo.getSmsStatus()
								+logInfo.getSmsDesc()+timestamp+"YOUR_SIGN_KEY");
			
			
			urlBuilder.append(etemp);
		} catch (Exception ex) {
			// Any exception, such as URLEncoder.encode rejecting a null operaction, opDesc or
			// smsDesc, stops the appending here.
			ex.printStackTrace();
		}

		// This runs after the try, so url is set even when the build stopped partway, holding the
		// parameters up to that point and no code.
		this.url = urlBuilder.toString();
	}
}
