/*
 * Delivers request status, error code and message, plus a random value, two key strings and an
 * info id.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackGetPwdKey extends DataCallBack {
	public void onCallback(boolean flag, String errcode, String errmsg, String random, String pwdKey, String openidKey, String infoId);
}
