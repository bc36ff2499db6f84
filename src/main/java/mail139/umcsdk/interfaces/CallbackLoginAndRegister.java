/*
 * Callback taking the same nine values in the same order as CallbackLogin: status, result code,
 * mobile, SSO token, description, listToken, pwdStatus, request, result.
 */
package mail139.umcsdk.interfaces;

public interface CallbackLoginAndRegister extends DataCallBack {

    public void onCallback(boolean status, String resultCode, String mobile,
                           String ssoToken, String resultDesc, String listToken,
                           String pwdStatus, String request, String result);

}
