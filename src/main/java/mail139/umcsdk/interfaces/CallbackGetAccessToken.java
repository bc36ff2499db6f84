/*
 * Callback delivering status, msisdn, token, result code, message and request in one call.
 */
package mail139.umcsdk.interfaces;

public interface CallbackGetAccessToken extends DataCallBack {

    public void onCallback(boolean status, String msisdn, String token,
                           String resultCode, String msg, String request);
}
