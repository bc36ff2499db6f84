/*
 * Receives a result with account fields through onSuccess, or a single error string through
 * onError.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackFreeLogin extends DataCallBack {
	public void onSuccess(boolean isSuccess, String accountId, String msisdn, String loginFeedMail);
	public void onError(String errInfo);
}
