/*
 * Posted to the handler. Each run starts a new thread that performs the blocking connect.
 */
package cn.evledex.pns.connection.net;

class ConnectStarter implements Runnable {

    final Connection connection;

    ConnectStarter(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        new Thread(new ConnectTask(this)).start();
    }
}
