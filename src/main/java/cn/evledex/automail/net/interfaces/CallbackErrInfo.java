/*
 * Callback reporting whether a request succeeded, with its error code and message.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackErrInfo extends DataCallBack {
	public void onCallback(boolean flag, String errcode, String errmsg);
}
