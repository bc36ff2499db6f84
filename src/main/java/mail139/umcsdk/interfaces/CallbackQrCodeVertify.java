/*
 * Callback receiving a status, a result code, a message and a result string.
 */
package mail139.umcsdk.interfaces;

public interface CallbackQrCodeVertify extends DataCallBack {
	public void onCallback(boolean status, String resultCode, String msg, String result);
}
