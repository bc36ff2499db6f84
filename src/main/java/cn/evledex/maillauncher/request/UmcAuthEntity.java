package cn.evledex.maillauncher.request;

import android.net.Uri;

import cn.evledex.maillauncher.login.CookieStore;
import cn.evledex.maillauncher.utils.UrlConstant;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.task.DataReceiver;

/**
 * 扫码登录的身份验证:以当前会话(sid)和登录账号请求,应答为XML
 */
public class UmcAuthEntity extends RequestEntity {
	public String responseData;

	public UmcAuthEntity(DataReceiver listener) {
		super(listener);
	}

	@Override
	public String describe() {
		return UrlConstant.URL_SCAN_AUTH;
	}

	@Override
	public String getSendData() {
		// Both values are URL-encoded so '&' or '=' in them cannot split the form, e.g. "a&b"
		// becomes "a%26b".
		return "sid=" + Uri.encode(CookieStore.getSid()) + "&account=" + Uri.encode(UserUtils.getLoginAccount());
	}

	@Override
	public void setReceiveData(String data) {
		responseData = data;
	}
}
