/*
 * Reads length-prefixed frames from the connection's input stream on a daemon reader thread and
 * passes each parsed packet to every registered PacketCollector, sending any reply back through
 * the connection. Each frame begins with a 2-byte length that includes the header itself, and
 * readLoop reads the header, then the rest, then parses and dispatches on the same thread. init
 * copies the current input stream and creates a fresh thread and executor, so it must run after
 * the streams open and again before each restart. A read or parse failure ends the loop and,
 * unless shutdown was called first, is reported to onError.
 */
package cn.evledex.pns.connection.net;

import java.io.InputStream;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import cn.evledex.pns.protocol.PnsBaseProtocol;
import cn.evledex.pns.util.ByteCodec;

/**
 * 数据包读入器
 *
 */
public class PacketReader {

    private AbstractConnection connection; // 连接
    private InputStream input; // 输入流
    private boolean closed;// 是否关闭
    private ExecutorService listenerExecutor; // 并发队列
    private Semaphore semaphore; // 信号量
    private Thread readerThread;

    /**
     * 构造方法
     * 
     */
    protected PacketReader(AbstractConnection connection) {
        this.connection = connection;
        init();
    }

    private void dispatchPacket(PnsBaseProtocol packet) {
        if (packet == null)
            return;

        // Replies go through connection.sendPacket into the writer's queue. Dispatch runs on the
        // reader thread, so a full writer queue stalls reading.
        for (PacketCollector collector : (Collection<PacketCollector>) connection.getPacketQueue()) {
            PnsBaseProtocol rs = collector.collect(packet);
            if (rs != null) {
                connection.sendPacket(rs);
            }
        }
    }

    /**
     * 初始化读入器
     */
    protected void init() {
        this.closed = false;
        this.input = connection.input;
        // A Thread can only be started once, so each init builds a new one. readLoop stops once
        // its own thread is no longer the current one.
        this.readerThread = new ReaderThread(this);
        this.readerThread.setName("Rich push Packet Reader");
        this.readerThread.setDaemon(true);
        this.listenerExecutor = Executors.newSingleThreadExecutor(new ListenerThreadFactory(this));
    }

    /**
     * 读入器事件循环
     */
    public void readLoop(Thread readerThread) {
        try {
            // 读取线程已运行,放行等待中的start()
            semaphore.release();
            int header_len = 2;
            byte[] header = new byte[header_len]; // 包头长度
            while (true) {
                // read returns -1 at end of stream, which fails the length check below.
                int read = input.read(header, 0, header_len);
                // 包头可能分两次到达
                if (read == 1 && input.read(header, 1, 1) == 1) {
                    read = header_len;
                }

                if (read != header_len) { // 抛出连接异常
                    throw new Exception("read is error");
                }

                // Example: a header value of 6 means a 6-byte frame, made of the 2 header bytes
                // plus 4 bytes read below.
                int pack_length = ByteCodec.readShortAt(header, 0); // 包的长度

                // A length of 0 or 1 makes the copy below throw, which ends the loop through
                // onError.
                byte[] packet = new byte[pack_length];
                System.arraycopy(header, 0, packet, 0, header_len);

                // 读取包的剩余部分
                while (read < pack_length) {
                    // Reads can return fewer bytes than asked for, so the loop keeps reading until
                    // the full length has arrived.
                    int catchright = pack_length - read;
                    // 再次读取buffer
                    int count = input.read(packet, read, catchright);
                    if (count < 0) { // 连接已关闭
                        throw new Exception("read is error");
                    }
                    read += count;
                }
                dispatchPacket(PacketParser.parse(packet));

                // Exits after this frame when init has replaced readerThread, so an old thread
                // ends on its own.
                if (readerThread != this.readerThread)
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After shutdown the resulting stream error is expected and is not reported.
            if (!closed) {
                connection.onError(e);
            }
        }
    }

    /**
     * 启动读取线程
     */
    public void start() {
        // acquire() takes the only permit at once, so tryAcquire blocks the caller until readLoop
        // releases a permit, for up to 15 s. Interruption ends the wait early.
        semaphore = new Semaphore(1);
        readerThread.start();
        try {
            semaphore.acquire();
            semaphore.tryAcquire(15000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 读取线程关闭
     */
    public void shutdown() {
        closed = true;
        // Sets only the flag and stops the executor. A blocked read ends when closeConnection
        // closes the stream.
        listenerExecutor.shutdown();
    }

    void clearQueue() {
        // Empties the connection's collector list, so no packet is dispatched again until a
        // collector is enqueued.
        connection.packetQueue.clear();
    }
}
