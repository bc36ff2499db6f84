package cn.evledex.pns.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;

import cn.evledex.pns.connection.ConnectionManager;
import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.registration.ConnectionProvider;
import cn.evledex.pns.registration.RegistrationManager;

/**
 * 推送长连接服务:保持连接,处理SDK指令,定时检测心跳
 */
public class RPushService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Creates the connection here, on the main thread, because ConnectionProvider needs a
        // Looper.
        ConnectionProvider.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts a sticky service.
        if (intent != null) {
            // Alarm starts are recognised by an extra, not the action, so they are checked first.
            if (PushAction.EXTRA_OK.equals(intent.getStringExtra(PushAction.EXTRA_ALARMALERT))) {
                ConnectionManager connectionManager = ConnectionProvider.getInstance(this).getConnectionManager();
                // 心跳超时按连接异常处理,重新连接
                if (!connectionManager.checkHeartbeat()) {
                    connectionManager.onError(new IOException("heartbeat timeout"));
                }
            } else if (PushAction.PNS_METHOD.equals(intent.getAction())) {
                // A new RegistrationManager handles each intent.
                new RegistrationManager(this).handleIntent(intent);
            }
        }
        // Asks the system to restart the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Closes the connection before the service goes away; a later start opens a new one.
        ConnectionProvider.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
