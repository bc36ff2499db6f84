/*
 * Callback delivering status, result code and description, together with one SsoAccount, a ksid
 * and the request string.
 */
package mail139.umcsdk.interfaces;

import mail139.umcsdk.account.SsoAccount;

public interface CallbackGetKs extends DataCallBack {

    public void onCallback(boolean status, String resultCode,
                           String resultDesc, SsoAccount account, String ksid, String request);
}
