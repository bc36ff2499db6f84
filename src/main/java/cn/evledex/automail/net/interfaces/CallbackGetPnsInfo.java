/*
 * Delivers request status, error code and message, plus the response body as a JSON string.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackGetPnsInfo extends DataCallBack {
	public void onCallback(boolean flag, String errcode, String errmsg, String jsonString);
}
