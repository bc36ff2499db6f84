package cn.evledex.pns.connection.net;

/**
 * 写线程
 * 
 */
class WriterThread extends Thread {

    // 数据包写入器
    final PacketWriter writer;

    /**
     * 构造方法
     * 
     * @param writer 写入器
     */
    WriterThread(PacketWriter writer) {
        // The writer runs its loop on this thread only until the writer's init() replaces it.
        this.writer = writer;
    }

    /**
     * 运行线程
     */
    @Override
    public void run() {
        // Passes itself so writeLoop can tell whether it is still the writer's current thread.
        writer.writeLoop(this);
    }

}
