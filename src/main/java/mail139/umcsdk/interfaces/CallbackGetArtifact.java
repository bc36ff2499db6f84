/*
 * Callback reporting status, result code, message, an artifact string and the request.
 */
package mail139.umcsdk.interfaces;

public interface CallbackGetArtifact extends DataCallBack  {
	public void onCallback(boolean status, String resultCode, String msg, String artifact, String request);
}
