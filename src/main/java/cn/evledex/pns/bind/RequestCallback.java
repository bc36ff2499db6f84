/*
 * Contract for requests: send prepares the call; callbacks receive the outcome.
 */
package cn.evledex.pns.bind;

public interface RequestCallback {
    void send();

    void onSuccess(String result);

    void onError(int statuscode, String summary);
}
