/*
 * Delivers only whether a log request succeeded, with its error code and message.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackLogInfo extends DataCallBack {
	public void onCallback(boolean flag, String errcode, String errmsg);
}
