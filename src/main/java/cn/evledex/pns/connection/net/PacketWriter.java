/*
 * Sends outgoing protocol packets from a bounded queue on a daemon writer thread. enqueue adds a
 * packet and wakes the writer, and writeLoop takes each packet, has it pack itself into data, and
 * writes and flushes it while holding the output stream's monitor. close sets the flag and wakes
 * the writer, which then drains what remains in the queue before it exits. init copies the
 * connection's current output stream and creates a new thread, so it must run after the streams
 * open and before start.
 */
package cn.evledex.pns.connection.net;

import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import cn.evledex.pns.protocol.PnsBaseProtocol;

/**
 * 数据包写入器
 * 
 */
public class PacketWriter {

    /**
     * A fair queue admits producers blocked in put in the order they arrived.
     */
    private final BlockingQueue queue = new ArrayBlockingQueue(100, true); // 队列
    private AbstractConnection connection; // 包关联连接
    private Thread writerThread; // 写入线程
    private OutputStream output; // 要写入的输出流
    private boolean closed; // 是否被关闭标志

    protected PacketWriter(AbstractConnection connection) {
        this.connection = connection;
        init();
    }

    /**
     * 数据包写入操作
     * 
     * @param writerThread 线程
     */
    void writeLoop(Thread writerThread) {

        try {

            // Ends on close, or when init has swapped in a new thread.
            while (!closed && this.writerThread == writerThread) {

                PnsBaseProtocol proto = takePacket();
                // 发包
                if (proto != null && proto.packMessage()) {
                    synchronized (output) {
                        output.write(proto.data);
                        output.flush();
                    }

                }
            }

            // Drains the remaining packets in one batch with a single flush. If a write fails, the
            // rest of the queue is discarded.
            try {
                synchronized (output) {
                    while (!queue.isEmpty()) {
                        PnsBaseProtocol proto = (PnsBaseProtocol) queue.remove();
                        if (proto != null && proto.packMessage()) {
                            output.write(proto.data);
                        }
                    }
                    output.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                queue.clear();
            }

        } catch (Exception e) {
            // A failure after close is ignored. Otherwise the writer closes itself and reports the
            // error once.
            if (!closed) {
                closed = true;
                connection.onError(e);
            }
        }
    }

    // 从队列取出待发送的数据包，队列为空时等待
    private PnsBaseProtocol takePacket() {
        PnsBaseProtocol packet = null;
        // Returns null once closed; otherwise waits on the queue monitor until enqueue or close
        // calls notifyAll. Queue and flag are checked again under the monitor, so a wake-up
        // between the poll and the wait is not missed.
        while (!closed) {
            packet = (PnsBaseProtocol) queue.poll();
            if (packet != null)
                break;
            try {
                synchronized (queue) {
                    if (queue.isEmpty() && !closed)
                        queue.wait();
                }
            } catch (InterruptedException e) {
            }

        }

        return packet;

    }

    // 初始化写入器
    protected void init() {
        this.output = connection.output;
        this.closed = false;
        this.writerThread = new WriterThread(this);
        this.writerThread.setName("Rich push Packet Writer ");
        this.writerThread.setDaemon(true);
    }

    /**
     * 包入队
     * 
     * @param packet 包体
     */
    public void enqueue(PnsBaseProtocol packet) {

        // Packets enqueued after close are dropped.
        if (closed)
            return;

        try {
            // put blocks the caller while 100 packets are queued.
            queue.put(packet);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        // notifyAll must hold the queue's monitor. It wakes the writer waiting in takePacket.
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    public void start() {
        this.writerThread.start();
    }

    void release() {

    }

    /**
     * 结束写入处理
     */
    public void close() {
        // The writer leaves its main loop and then writes out whatever is still queued.
        closed = true;
        synchronized (queue) {
            queue.notifyAll();
        }
    }

}
