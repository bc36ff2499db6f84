/*
 * Delivers request status, error code and message, plus a random value, two URLs and a position
 * string.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackGetPwdDecode extends DataCallBack {
	public void onCallback(boolean flag, String errcode, String errmsg, String random, String ssoUrl, String freeLoginUrl, String postionInfo);
}
