/*
 * Manages one persistent socket to the push server. The constructor loads the server address and
 * registers a PacketCollector, scheduleConnect posts a ConnectStarter to the handler, and connect
 * opens the socket and starts a PacketReader and a PacketWriter on it. Failures in the reader or
 * writer come back through onError, which adjusts retryCount and calls scheduleRetry to close the
 * connection and post the same connect task again after a delay. The connected flag, the streams
 * and the reader and writer objects are shared by the handler thread, the connect thread and the
 * I/O threads, while lock orders retry scheduling against stop. checkHeartbeat measures time from
 * the last received packet, which PacketCollector records.
 */
package cn.evledex.pns.connection.net;

import android.content.Context;
import android.os.Handler;

import cn.evledex.pns.data.config.ConfigManager;
import cn.evledex.pns.data.ServerAddress;
import cn.evledex.pns.protocol.PnsBaseProtocol;
import cn.evledex.pns.protocol.PnsHeartbeatProtocol;
import cn.evledex.pns.registration.BroadcastSender;
import cn.evledex.pns.registration.Logger;
import cn.evledex.pns.registration.PushStatePrefs;
import cn.evledex.pns.util.IntervalProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 抽象网络连接
 * 
 */
public class Connection extends AbstractConnection {

    private final String tag = "ConnectionBase";
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * connection, so connect and retry tasks are posted to that thread.
     */
    public Handler handler = new Handler();
    protected PacketWriter writer; // 包写入对象
    protected PacketReader reader; // 包读取对象
    private boolean connected = false;
    private Context context;// 上下文
    /**
     * Package-private because ConnectTask reads the host and port from it.
     */
    ServerAddress serverAddress = null; // 服务器的地址信息
    /**
     * The same ConnectStarter is reused for every retry, so removeCallbacks can cancel a pending
     * attempt before a new one is posted.
     */
    private Runnable retryTask = null;
    private Object lock = new Object();

    /**
     * 初始化连接对象
     * 
     * @param context
     */
    public Connection(Context context) {
        this.context = context;
        ConfigManager configManager = ConfigManager.getInstance(this.context);
        this.serverAddress = configManager.getServerAddress();
        // Registers the collector that PacketReader iterates for every parsed incoming packet.
        this.enqueue(new PacketCollector(this.context));
    }

    /**
     * 打开连接
     * 
     * @throws IOException
     */
    private void openSocket(String host, int port) throws IOException {
        InetSocketAddress address = new InetSocketAddress(host, port);
        socket = new Socket();
        // Waits at most 60 s for the TCP connect. A timeout throws, and connect routes the
        // exception to onError.
        socket.connect(address, 60000);
        socket.setKeepAlive(true);
    }

    /**
     * 打开输入流和输出流
     */
    private void openStreams() {
        try {
            input = socket.getInputStream();
            output = socket.getOutputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接实际处理
     */
    private void connectInternal() throws Exception {
        boolean newBuilder = true;

        // 构建写入器和读取器
        try {
            // The reader and writer are reused only when both survive from an earlier connection.
            // In that case init binds them to the new streams and to fresh threads.
            if (writer != null && reader != null) {

                newBuilder = false;
            }
            // 打开输入和输出流
            openStreams();

            if (newBuilder) {
                writer = new PacketWriter(this);
                reader = new PacketReader(this);
            } else {
                writer.init();
                reader.init();
            }

            // The streams must already be open here, because init copied connection.input and
            // connection.output. reader.start can block for up to 15 s until its thread is
            // running.
            writer.start();
            reader.start();

            // Set only after both threads have started. isConnected also requires this flag.
            connected = true;
        } catch (Exception e) {
            try {
                // On failure every resource is closed and nulled, so the next attempt builds a
                // fresh reader and writer. The exception is then rethrown to connect.
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
                if (reader != null) {
                    reader.shutdown();
                    reader = null;
                }
                if (input != null) {
                    input.close();
                    input = null;
                }
                if (output != null) {
                    output.close();
                    output = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            connected = false;
            throw e;
        }
    }

    /**
     * 发送Packet数据包
     * 
     * @param packet 数据包
     */
    @Override
    public void sendPacket(PnsBaseProtocol packet) {
        // Packets sent while disconnected are logged and dropped, not queued.
        if (!isConnected()) {
            Logger.error(tag, "Not connected to server.");
        } else {
            if (packet == null) {
                throw new NullPointerException("Packet is null.");
            }
            // writer.enqueue blocks the caller while the writer's 100-slot queue is full.
            writer.enqueue(packet);
        }
    }

    /**
     * 连接异常管理
     */
    @Override
    public void onError(Exception e) {
        // A dropped connection starts again from the first count (3 s); a failed connect raises
        // it, so the retry limit applies.
        retryCount = connected ? 1 : retryCount + 1;
        // Cleared before scheduling, so isConnected reports false while a retry is pending.
        connected = false;
        scheduleRetry();
    }

    /**
     * 连接
     * 
     * @param host 服务器地址
     * @param port 端口号
     * @param isShortConnection 是否是短连接
     */
    void connect(String host, int port, boolean isShortConnection) {
        try {
            // With isShortConnection true nothing is opened, and the outcome depends only on the
            // current connected flag.
            if (isShortConnection == false) {
                openSocket(host, port);
                connectInternal();
            }

            // After a long connect this flag is true, because connectInternal either sets it or
            // throws.
            if (connected) {
                Logger.debug(tag, "connect success");
                BroadcastSender.sendConnected(context);
            } else {
                Logger.debug(tag, "connect is retry");
                // Counts this attempt before scheduling, so the limit of 3 in scheduleRetry
                // applies.
                retryCount++;
                closeConnection();
                scheduleRetry();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // connectInternal clears connected before rethrowing, so onError treats the failure as
            // a failed attempt and increments retryCount.
            onError(e);
        }
    }

    /**
     * 连接是否还在以及socket是否连接
     * 
     * @return
     */
    public boolean isConnected() {
        boolean connect = false;
        if (socket != null) {
            // True only when the socket reports connected and the connect flow has set the flag.
            // Socket.isConnected stays true after the peer drops, so the flag is what records a
            // lost connection.
            synchronized (socket) {
                if (socket.isConnected() && connected) {
                    connect = true;
                }
            }
        }
        return connect;
    }

    /**
     * 计划连接
     * 
     */
    public void scheduleConnect() {

        retryTask = new ConnectStarter(this);
        // A zero delay runs the first attempt on the handler's next turn.
        handler.postDelayed(retryTask, 0);
    }

    /**
     * 连接异常
     */
    public void scheduleRetry() {

        // When IntervalProvider disallows retries, the count resets to 1 and the connection is
        // closed without posting a new attempt.
        if (IntervalProvider.canRetry(context)) {
            synchronized (lock) {
                // Counts 1 to 3 post an attempt. A count of 4 or more resets to 1 and posts
                // nothing, so retries stop until scheduleConnect or onError runs again.
                if (retryCount <= 3) {

                    // Cancels any pending attempt so that at most one is queued.
                    handler.removeCallbacks(retryTask);
                    // 重试的时间间隔为30秒，上限为3次
                    long timeDelay = ((retryCount - 1) * 30) * 1000L;
                    // Delay by count: count 1 computes 0 and is raised to 3 s, count 2 gives 30 s,
                    // and count 3 gives 60 s.
                    if (retryCount == 1) {
                        timeDelay = 3 * 1000L;
                    }

                    // Runs on the calling thread, which includes the 150 ms sleep inside
                    // closeConnection.
                    closeConnection();
                    // 延时重试
                    handler.postDelayed(retryTask, timeDelay);
                    Logger.debug(tag, "Schedule retry-- retry times: " + retryCount + " time delay: " + timeDelay);
                } else {
                    retryCount = 1;
                }
            }
        } else {
            retryCount = 1;
            closeConnection();
        }
    }

    /**
     * 关闭
     */
    public void stop() {
        synchronized (lock) {
            // Acts only when both the reader and the writer exist. Holding lock keeps stop from
            // interleaving with the retry decision in scheduleRetry.
            if (reader != null && writer != null) {
                closeConnection();
                if (writer != null) {
                    writer.release();
                    writer = null;
                }
                if (reader != null) {
                    reader.clearQueue();
                    reader = null;
                }
            }
        }
    }

    /**
     * 检测心跳
     * 
     * @return 是否成功
     */
    public boolean checkHeartbeat() {

        boolean flag = true;
        long now = System.currentTimeMillis();
        long last = PushStatePrefs.getHeartbeat(context); // 获取上一次时间

        // now - last == now holds only when last is 0, which is treated here as no earlier
        // heartbeat. In that case the method stores now and sends a heartbeat at once.
        if (now - last == now) {
            last = now;
            PushStatePrefs.setHeartbeat(context, last);
            Logger.info(tag, "The current connection for the first time a heartbeat");
            sendPacket(new PnsHeartbeatProtocol());
            return flag;
        }

        long heartbeatInterval = 0;
        // If less than 180 s have passed since the last packet, no heartbeat is sent and the
        // method returns true.
        if ((heartbeatInterval = now - last) < heartbeatMinInterval) {
            Logger.debug(tag, "Heart rate too fast, ignore...");
        } else {
            // This local value shadows the field of the same name and has the same 600 s value.
            float heartbeatTimeout = 600000.0f; // 获取没有心跳时间
            // The threshold is 600000 - 180000 * (1 - ratio). With a ratio of 0.5 it is 510000 ms,
            // so a gap longer than 8.5 min clears the stored time and returns false. A gap between
            // 180 s and the threshold sends a heartbeat.
            if (heartbeatInterval > heartbeatTimeout - (heartbeatMinInterval) * (1 - IntervalProvider.getHeartbeatRatio())) {
                PushStatePrefs.clearHeartbeat(context);
                flag = false;
                Logger.warn(tag, "The heartbeat timeout, reset the heartbeat");
            } else {
                sendPacket(new PnsHeartbeatProtocol());
            }

        }

        return flag;
    }

    /**
     * 关闭连接
     */
    protected void closeConnection() {
        try {
            // The writer and reader are closed, and connected is cleared, before the streams
            // close. Their loops then see closed flags and do not report the resulting I/O errors
            // through onError.
            if (writer != null) {
                writer.close();
                writer = null;
            }

            if (reader != null) {
                reader.shutdown();
                reader = null;
            }

            connected = false;
            // The 150 ms pause gives the I/O threads time to see the flags before the streams and
            // socket close under them.
            Thread.sleep(150);

            if (input != null) {
                input.close();
                input = null;
            }
            if (output != null) {
                output.close();
                output = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
