/*
 * The dedicated thread for one PacketReader. run passes the thread itself to readLoop, so the loop
 * stops once a later init replaces it.
 */
package cn.evledex.pns.connection.net;

/**
 * 读取线程
 * 
 */
class ReaderThread extends Thread {

    // 数据包读取器
    final PacketReader reader;

    /**
     * 构造函数初始化数据包读取器
     * 
     * @param packetReader 数据包读取器
     */
    ReaderThread(PacketReader packetReader) {
        this.reader = packetReader;
    }

    /**
     * 运行线程
     */
    @Override
    public void run() {
        reader.readLoop(this);
    }
}
