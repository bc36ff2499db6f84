/*
 * Runs one request: it builds the request, sends it through the subclass and passes any
 * IOException to onError. The listener is then notified after both success and IOException, while
 * any other exception skips notification.
 */
package cn.evledex.automail.framework.net;

import java.io.IOException;

public abstract class NetTask {
    protected NetRequest request;

    public NetTask(NetRequest request) {
        this.request = request;
    }

    public final void execute() {
        try {
            request.buildRequest();
            send();
        } catch (IOException e) {
            onError(e);
        }
        request.notifyListener();
    }

    protected abstract void send() throws IOException;

    protected abstract void onError(IOException e);
}
