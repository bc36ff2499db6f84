/*
 * Callback receiving a boolean status, a result code and a description.
 */
package mail139.umcsdk.interfaces;

public interface CallbackSMSCode extends DataCallBack {

    public void onCallback(boolean status, String resultCode, String desc);
}
