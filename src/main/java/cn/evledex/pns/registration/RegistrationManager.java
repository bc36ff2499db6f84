/*
 * Runs registration commands carried by intents: handleIntent reads the "method" extra and
 * dispatches to auth, bind or unbind steps. Auth packets are built by UserListManager and sent on
 * the calling thread through the ConnectionProvider connection. Bind and unbind requests go to one
 * static thread pool shared by every instance. The check variants compare the stored device id in
 * RegistrationConfig with the current one and clear the saved flags in RegistrationPrefs before
 * requesting again.
 */
package cn.evledex.pns.registration;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cn.evledex.pns.connection.ConnectionManager;
import cn.evledex.pns.protocol.PnsBaseProtocol;
import cn.evledex.pns.bind.BindRequest;
import cn.evledex.pns.bind.UnbindRequest;
import cn.evledex.pns.util.DeviceIdentity;

/**
 * 注册管理
 */
public class RegistrationManager {

    private Context context;

    /**
     * Holds at most 5 waiting tasks across all instances.
     */
    private final static BlockingQueue taskQueue = new LinkedBlockingQueue(5);
    private final static ThreadFactory threadFactory = new RegistrationThreadFactory();

    /**
     * With 2 core threads busy, new tasks wait in the queue; once 5 are queued a third thread
     * starts, and any task beyond that is rejected by the default policy with
     * RejectedExecutionException.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 3, 5L, TimeUnit.SECONDS, taskQueue, threadFactory);

    public RegistrationManager(Context context) {
        this.context = context;
    }

    /**
     * 发起认证请求
     */
    private void sendAuth() {
        ConnectionManager connectionManager = ConnectionProvider.getInstance(context).getConnectionManager();
        // When there is no connection the packet is dropped after logging; nothing here retries
        // it.
        if (connectionManager != null && connectionManager.isConnected()) {
            PnsBaseProtocol protocol = UserListManager.buildProtocol(context);
            connectionManager.sendPacket(protocol);
        } else {
            Logger.info(RegistrationManager.class.getSimpleName(), "<<< on Auth Fail: connection is no connected ");
        }
    }

    /**
     * 判断是否需要发起认证
     */
    private void checkAuth() {
        Logger.info(RegistrationManager.class.getSimpleName(), "<<< METHOD_Check_Auth: ");
        // An authed app with an unchanged device id does nothing; only a changed id clears the
        // flag, records the new id and re-sends auth. An unauthed app sends auth without updating
        // the stored id.
        if (RegistrationPrefs.isAuthed(context)) {
            Logger.debug(RegistrationManager.class.getSimpleName(), "Application is authed,check DeviceToken...");
            if (!DeviceIdentity.getDeviceCid(context).equals(RegistrationConfig.getDevice(context))) {
                RegistrationPrefs.setAuthStatus(context, false);
                RegistrationConfig.setDevice(context, DeviceIdentity.getDeviceCid(context));
                sendAuth();
            }
        } else {
            sendAuth();
        }
    }

    /**
     * 发起绑定应用请求
     */
    private void bind() {
        Logger.info(RegistrationManager.class.getSimpleName(), "<<< METHOD_BIND: ");
        // Returns at once; BindRequest runs on a pool thread.
        executor.execute(new BindRequest(context));
    }

    /**
     * 判断是否需要发起绑定请求
     */
    private void checkBind() {
        Logger.info(RegistrationManager.class.getSimpleName(), "<<< METHOD_CHECK_BIND: ");
        // When not bound, bind runs without checking the device id.
        if (RegistrationPrefs.isBound(context)) {
            Logger.debug(RegistrationManager.class.getSimpleName(), "Application is binded,check bind status...");
            // Shares the stored device key with checkAuth, so a changed id clears both flags and
            // checkAuth then authenticates again.
            if (!DeviceIdentity.getDeviceCid(context).equals(RegistrationConfig.getDevice(context))) {
                RegistrationPrefs.setBindStatus(context, false);
                RegistrationPrefs.setAuthStatus(context, false);
                RegistrationConfig.setDevice(context, DeviceIdentity.getDeviceCid(context));
                bind();
            }
        } else {
            bind();
        }
    }

    /**
     * 发起解绑应用请求
     */
    private void unbind() {
        Logger.info(RegistrationManager.class.getSimpleName(), "<<< METHOD_UNBIND: ");
        // Both unbind paths submit the same UnbindRequest; only the logged label differs.
        executor.execute(new UnbindRequest(context));
    }

    /**
     * 发起解绑单个应用请求
     */
    private void unbindApp() {
        Logger.info(RegistrationManager.class.getSimpleName(), "<<< METHOD_UNBIND_APP: ");
        executor.execute(new UnbindRequest(context));
    }

    /**
     * 上报指令,仅记录日志
     */
    private void report() {
        Logger.info(RegistrationManager.class.getSimpleName(), "<<< METHOD_REPORT");
    }

    /**
     * 消息意图指令转发处理
     *
     * @param intent 携带指令的意图
     */
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        String methodName = intent.getStringExtra("method");
        // Intents with any other action, or an empty method, are ignored, and unknown method names
        // fall through without effect; the non-empty check makes the later methodName.equals calls
        // safe.
        if (("cn.evledex.pns.intent.METHOD".equals(action))
                && !TextUtils.isEmpty(methodName)) {
            // "method_auth" sends straight away, while "method_auth_action" first checks the saved
            // state; the bind pair works the same way.
            if ("method_auth".equals(methodName)) {
                sendAuth();
            }else if(methodName.equals("method_auth_action")){
                checkAuth();
            } else if ("method_bind".equals(methodName)) {
                bind();
            } else if(methodName.equals("method_bind_action")){
                checkBind();
            } else if ("method_unbind".equals(methodName)) {
                unbind();
            } else if ("method_unbind_app".equals(methodName)) {
                unbindApp();
            } else if ("report".equals(methodName)) {
                report();
            }
        }
    }

}
