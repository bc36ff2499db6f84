/*
 * Callback reporting status, result code and description, along with a List of SsoAccount objects.
 */
package mail139.umcsdk.interfaces;

import java.util.List;

import mail139.umcsdk.account.SsoAccount;

public interface CallbackGetAccount extends DataCallBack {

    public void onCallback(boolean status, String resultCode, String resultDesc,
                           List<SsoAccount> listAccount);
}
