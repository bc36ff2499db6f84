/*
 * Callback receiving a boolean status, a result code and a message.
 */
package mail139.umcsdk.interfaces;

public interface CallbackVerifyToken extends DataCallBack {
	public void onCallback(boolean status, String resultCode, String msg);
}
