/*
 * Callback for a login result with nine values: status, result code, mobile, SSO token,
 * description, listToken, pwdStatus, request and result.
 */
package mail139.umcsdk.interfaces;

public interface CallbackLogin extends DataCallBack {

    public void onCallback(boolean status, String resultCode,
                           String str_mobile, String str_ssoToken, String str_resultDesc,
                           String listToken, String pwdStatus, String request, String result);
}
