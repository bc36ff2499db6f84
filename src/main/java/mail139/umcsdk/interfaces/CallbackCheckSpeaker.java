/*
 * Callback receiving a boolean status, a code and a message string.
 */
package mail139.umcsdk.interfaces;

public interface CallbackCheckSpeaker extends DataCallBack {

    public void onCallback(boolean status, String code, String msg);
}
