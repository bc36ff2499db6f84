package cn.evledex.maillauncher.request;

import cn.evledex.task.DataReceiver;
import cn.evledex.task.ReceivedBody;

/**
 * 一次HTTP请求及其应答:describe()为请求地址,getSendData()为POST的表单
 */
public abstract class RequestEntity extends ReceivedBody {

	public RequestEntity(DataReceiver listener) {
		super(listener);
	}

	public abstract String getSendData();

	/** 应答内容,请求失败时为null */
	public abstract void setReceiveData(String data);

	@Override
	protected void initialize() {
	}

	/**
	 * Back to WAIT with no data, so a reused entity does not keep an earlier answer.
	 */
	@Override
	protected void reset() {
		status = "WAIT";
		setReceiveData(null);
	}

	@Override
	public void release() {
		setReceiveData(null);
	}
}
