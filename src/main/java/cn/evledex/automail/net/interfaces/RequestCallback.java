/*
 * Generic callback passing request status, error code and message together with any number of
 * result objects.
 */
package cn.evledex.automail.net.interfaces;

public interface RequestCallback extends DataCallBack {
	public void onCallback(boolean flag, String errcode, String errmsg, Object... data);
}
