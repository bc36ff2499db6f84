/*
 * Makes daemon threads, which do not keep the process alive, for the single-thread listener
 * executor that PacketReader creates on each init.
 */
package cn.evledex.pns.connection.net;

import java.util.concurrent.ThreadFactory;

class ListenerThreadFactory implements ThreadFactory {

    final PacketReader reader;

    ListenerThreadFactory(PacketReader packetReader) {
        this.reader = packetReader;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "Rich push Listener Processor");
        thread.setDaemon(true);
        return thread;
    }

}
