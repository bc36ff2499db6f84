/*
 * Passes the outcome that BaseReceiver reads from the finished request to a CallbackPNSInfo as
 * success flag, result code and description.
 */
package cn.evledex.automail.lottery.net.callback;

import cn.evledex.automail.framework.net.NetRequest;
import cn.evledex.automail.lottery.net.interfaces.CallbackPNSInfo;
import cn.evledex.automail.net.responses.BaseReceiver;

public class PnsInfoReceiver extends BaseReceiver {
    CallbackPNSInfo callback;

    public PnsInfoReceiver(CallbackPNSInfo callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(NetRequest request) {
        // success, resultCode and desc are inherited from BaseReceiver, and its onReceive runs
        // before they are read.
        super.onReceive(request);
        try {
            if (success) {
                callback.onCallback(success, resultCode, desc);
                return;
            }
        } catch (Exception e) {
            // If the success callback throws, the exception is printed and the method returns, so
            // no second callback reports false.
            e.printStackTrace();
            return;
        }
        // Reached only when success is false.
        callback.onCallback(false, resultCode, desc);
    }
}
