/*
 * Runs on its own thread and opens a long-lived connection to the configured server's host and
 * port, passing false as isShortConnection.
 */
package cn.evledex.pns.connection.net;

/**
 * Connection连接线程执行
 */
class ConnectTask implements Runnable {
    final ConnectStarter starter;

    ConnectTask(ConnectStarter starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        starter.connection.connect(starter.connection.serverAddress.getHost(), starter.connection.serverAddress.getPort(), false);
    }
}
