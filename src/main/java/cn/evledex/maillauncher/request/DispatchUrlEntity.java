package cn.evledex.maillauncher.request;

import cn.evledex.task.DataReceiver;

/**
 * 取网页短信验证码登录的地址,应答为{code, var:{loginUrl}}
 */
public class DispatchUrlEntity extends BrowserLoginEntity {

	public DispatchUrlEntity(DataReceiver listener) {
		super(listener);
	}

	@Override
	public String getSendData() {
		// Same dispatch address as the parent; only loginType differs.
		return "clientId=10239&loginType=code";
	}
}
