/*
 * Callback delivering status, result code, message, nickname, user id and mobile.
 */
package mail139.umcsdk.interfaces;

public interface CallbackUserInfo extends DataCallBack {
	public void onCallback(boolean status, String resultCode, String msg, String userNickName , String userId, String str_user_mobile);
}
