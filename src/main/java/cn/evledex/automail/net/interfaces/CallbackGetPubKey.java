/*
 * Delivers request status, error code and message, plus two public key strings and a service code.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackGetPubKey extends DataCallBack {
	public void onCallback(boolean flag, String errcode, String errmsg, String loginPubKey, String notePubKey, String serviceCode);
}
