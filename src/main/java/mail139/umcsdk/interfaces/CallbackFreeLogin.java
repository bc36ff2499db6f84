/*
 * Callback with two exits: onError takes a message, and onSuccess takes status, msisdn, token and
 * request.
 */
package mail139.umcsdk.interfaces;

public interface CallbackFreeLogin extends DataCallBack {

    public void onError(String msg);

    public void onSuccess(boolean status, String msisdn, String token,
                          String request);
}
