/*
 * Holds the socket, its two streams, the retry counter and a thread-safe queue of packet
 * collectors, which a connection shares with its reader and writer. Subclasses supply sending and
 * error handling. The reader and writer copy input and output from these fields when they
 * initialize, so the streams must be set before that happens.
 */
package cn.evledex.pns.connection.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import cn.evledex.pns.protocol.PnsBaseProtocol;

/**
 * 连接对象基类
 * 
 */
public abstract class AbstractConnection {

    protected Socket socket; // socket连接
    protected InputStream input; // 输入流
    protected OutputStream output; // 输出流
    /**
     * Counts attempts in a row. scheduleRetry turns the count into a delay and stops posting once
     * it passes 3.
     */
    protected int retryCount = 1; // 重连次数

    // packet队列
    protected final Collection packetQueue = new ConcurrentLinkedQueue();

    /**
     * 获得数据包队列
     */
    protected Collection getPacketQueue() {
        return packetQueue;
    }

    // 最小心跳间隔
    final long heartbeatMinInterval = 180000L;
    // 心跳超时间隔
    final long heartbeatTimeout = 600000L;
    final long tickInterval = 1000L;

    /**
     * 发送数据包
     * 
     * @param packet 数据包
     */
    public abstract void sendPacket(PnsBaseProtocol packet);

    /**
     * 进入队列
     * 
     * @param collector 收集
     */
    protected void enqueue(PacketCollector collector) {
        this.packetQueue.add(collector);
    }

    /**
     * 错误事件
     * 
     * @param e 连接时发生异常
     */
    public abstract void onError(Exception e);
}
