/*
 * Callback receiving a public-key result in one call: status, result code and description, then
 * mobile, pub, expire, nonce, keyId and type, all as strings.
 */
package mail139.umcsdk.interfaces;

public interface CallbackGetPubKey extends DataCallBack {

    /**
     * @param status,str_resultCode,str_resultDesc, mobile, pub, expire, nonce,
     *                     keyId, type
     */
    public void onCallback(boolean status, String str_resultCode,
                           String str_resultDesc, String mobile, String pub, String expire,
                           String nonce, String keyId, String type);
}
