/*
 * Delivers a configuration response: request status, error code and message, five boolean
 * settings, a dialog flag and several dialog text fields.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackGetConfig extends DataCallBack {
	public void onCallback(boolean flag, String errcode, String errmsg, boolean inputPwd, boolean noPwd, boolean accReg,boolean notice, boolean showDialog, String dialogTitle, String dialogMsg,
			String ownerString, String dialogMid, String dialogDisjoin, String dialogFinish);
}
