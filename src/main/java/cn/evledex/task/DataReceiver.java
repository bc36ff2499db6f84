/*
 * ReceivedBody.notifyListener calls this with the finished body.
 */
package cn.evledex.task;

/**
 * 接受封装数据接口
 */
public interface DataReceiver {
    
    public void onReceive(ReceivedBody body);
}
