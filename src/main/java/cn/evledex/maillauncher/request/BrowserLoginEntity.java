package cn.evledex.maillauncher.request;

import cn.evledex.maillauncher.utils.UrlConstant;
import cn.evledex.task.DataReceiver;

/**
 * 取网页登录(账号密码)的地址,应答为{code, var:{loginUrl}}
 */
public class BrowserLoginEntity extends RequestEntity {
	/**
	 * Raw response body; null before an answer and after reset or release.
	 */
	public String data;

	public BrowserLoginEntity(DataReceiver listener) {
		super(listener);
	}

	@Override
	public String describe() {
		return UrlConstant.URL_LOGIN_DISPATCH;
	}

	@Override
	public String getSendData() {
		return "clientId=10239&loginType=password";
	}

	@Override
	public void setReceiveData(String data) {
		this.data = data;
	}
}
