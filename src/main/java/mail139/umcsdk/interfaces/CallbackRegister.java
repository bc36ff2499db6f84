/*
 * Callback reporting status, result code, message and request, with the mobile number passed last.
 */
package mail139.umcsdk.interfaces;

public interface CallbackRegister extends DataCallBack {


    public void onCallback(boolean status, String resultCode, String msg,
                           String request,String str_mobile);
}
