/*
 * Delivers request status plus the JSON array of messages that MsgController turns into push
 * messages.
 */
package cn.evledex.automail.net.interfaces;

import org.json.JSONArray;

public interface CallbackGetMessage extends DataCallBack {
	public void onCallback(boolean flag, String errcode, String errmsg, JSONArray jsonArray);
}
