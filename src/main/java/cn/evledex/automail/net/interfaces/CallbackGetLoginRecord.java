/*
 * Delivers request status, error code and message, plus two boolean flags from the response.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackGetLoginRecord extends DataCallBack {
	public void onCallback(boolean flag, String errcode, String errmsg, boolean noUseIM, boolean noUseNotify);
}
