package cn.evledex.pns.registration;

import android.content.Context;

import cn.evledex.pns.connection.ConnectionManager;

/**
 * 推送长连接持有者;须在有Looper的线程(服务主线程)上创建
 */
public class ConnectionProvider {

    private static ConnectionProvider instance = null;
    private ConnectionManager connectionManager;

    private ConnectionProvider(Context context) {
        connectionManager = new ConnectionManager(context);
    }

    /**
     * Shares the class lock with release.
     */
    public static synchronized ConnectionProvider getInstance(Context context) {
        if (instance == null) {
            // Application context so the connection outlives the service instance that first asked
            // for it.
            instance = new ConnectionProvider(context.getApplicationContext());
        }
        return instance;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    /**
     * 关闭连接,下次获取时重新建立
     */
    public static synchronized void release() {
        if (instance != null) {
            // Stopped before the instance is cleared; the next getInstance builds a new
            // ConnectionManager.
            instance.connectionManager.stop();
            instance = null;
        }
    }
}
