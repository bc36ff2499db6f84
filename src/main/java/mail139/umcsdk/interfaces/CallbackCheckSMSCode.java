/*
 * Callback receiving a boolean status, an msisdn and a message.
 */
package mail139.umcsdk.interfaces;

public interface CallbackCheckSMSCode extends DataCallBack {

    public void onCallback(boolean status, String msisdn, String msg);
}
