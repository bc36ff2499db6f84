package mail139.umcsdk.interfaces;

public interface CallbackGetAuthToken extends DataCallBack {

    /**
     * errorCode is "103000" exactly when success is true.
     */
    public void onCallback(boolean success, String errorCode, String desc, String passId, String authToken,
                           String tokenNonce, String tokenTimeStamp, String machineCode, String mobileNumber,
                           String uId);
}
