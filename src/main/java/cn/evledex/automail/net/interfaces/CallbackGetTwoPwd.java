/*
 * Delivers request status, error code and message, plus five further fields, all passed as plain
 * strings.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackGetTwoPwd extends DataCallBack {
	public void onCallback(boolean flag, String errcode, String errmsg, String isShowTwoPwd, String pwdExpires, String pwdFinishs, String pwdValidTips, String pwdblank);
}
