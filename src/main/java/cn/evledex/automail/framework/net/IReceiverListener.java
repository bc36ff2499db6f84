/*
 * Called with the finished request after NetTask has sent it, or after onError has handled an
 * IOException.
 */
package cn.evledex.automail.framework.net;

public interface IReceiverListener {
    public void onReceive(NetRequest request);
}
