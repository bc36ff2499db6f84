/*
 * Receives the push-info outcome as a success flag plus the result code and description.
 */
package cn.evledex.automail.lottery.net.interfaces;

import cn.evledex.automail.net.interfaces.DataCallBack;

public interface CallbackPNSInfo extends DataCallBack {
    public void onCallback(boolean state, String resultCode, String desc);
}
