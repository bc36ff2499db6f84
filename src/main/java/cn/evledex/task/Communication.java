/*
 * execute resets the shared ReceivedBody, then runs doWork and passes any IOException to onError.
 * The body's listener is notified after both success and failure.
 */
package cn.evledex.task;

import java.io.IOException;

public abstract class Communication {
    protected ReceivedBody state;
    
    public Communication(ReceivedBody state) {
        this.state = state;
    }
    
    public final void execute() {
        try {
            state.reset();
            doWork();
        } catch (IOException e) {
            onError(e);
        }
        
        // 无论是否出错都通知监听者
        state.notifyListener();
    }
    
    protected abstract void onError(IOException e);
    
    protected abstract void doWork() throws IOException;
}
