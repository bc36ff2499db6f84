/*
 * Callback delivering status, result code, result, msisdn, expTime and two further user-detail
 * strings.
 */
package mail139.umcsdk.interfaces;

public interface CallbackTokenVerify extends DataCallBack {
	public void onCallback(boolean status, String resultCode, String result, String msisdn, String expTime, String alipayUserName, String registDate);
}
