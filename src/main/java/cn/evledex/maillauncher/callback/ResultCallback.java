/*
 * Callback interface with a one-string success method and a two-string error method.
 */
package cn.evledex.maillauncher.callback;

public interface ResultCallback {
	public void onSuccess(String msg);
	public void onError(String result, String msg);
}
