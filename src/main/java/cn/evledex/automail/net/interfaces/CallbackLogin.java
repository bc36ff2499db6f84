/*
 * Delivers request status, error code and message, plus account id, session id, email, cookie and
 * further account strings after a login.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackLogin extends DataCallBack {
	public void onCallback(boolean flag, String errcode, String errmsg, String accountId, String sessionId, String email, String cookie, String msisdn, String loginFM);
}
