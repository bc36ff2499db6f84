/*
 * Push receiver that logs each complex message's content and passes it to the SDK singleton's
 * handleMessage. The authentication, click and plain-message callbacks have empty bodies.
 */
package cn.evledex.automail.lottery.pns;

import android.content.Context;

import cn.evledex.automail.NativeMailActivationSDK;
import cn.evledex.automail.logging.AppLogger;
import cn.evledex.pns.data.message.PNSMessage;
import cn.evledex.pns.receiver.MessageReceiver;

public class ComplexReceiver extends MessageReceiver {
    @Override
    public void onAuth(Context context, String uid, int resultCode) {

    }

    @Override
    public void onComplexMessage(Context context, PNSMessage message) {
        AppLogger.logInfo("ComplexReceiver", message.getContent());
        final NativeMailActivationSDK sdk = NativeMailActivationSDK.getInstance();
        // Only the content string reaches handleMessage, and the rest of the PNSMessage is not
        // passed on.
        sdk.handleMessage(context, message.getContent());
    }

    @Override
    public void onMessageClicked(Context context, String msgId) {

    }

    @Override
    public void onMessageReceived(Context context, PNSMessage pnsMessage) {

    }
}
