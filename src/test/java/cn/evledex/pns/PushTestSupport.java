package cn.evledex.pns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.evledex.pns.bind.ReportExecutor;
import cn.evledex.pns.data.config.ConfigManager;
import cn.evledex.pns.registration.AppRegistry;
import cn.evledex.pns.report.ClickRouter;
import cn.evledex.pns.sdk.AlarmScheduler;
import cn.evledex.pns.sdk.PushManager;
import cn.evledex.pns.service.RPushService;
import standin.PushServerStandIn;
import standin.StandIns;

/** The push stand-ins on the ports of src/test/assets/properties, and the host's part in a test. */
public class PushTestSupport {
    public static final String APP_ID = StandIns.PUSH_APP_ID;
    public static final String APP_KEY = StandIns.PUSH_APP_KEY;

    /** The stand-in, with its state cleared. */
    public static PushServerStandIn server() throws Exception {
        PushServerStandIn server = StandIns.push();
        // Drop clients left by an earlier test before clearing, so their traffic cannot refill the
        // lists.
        server.dropClients();
        server.commands.clear();
        server.acks.clear();
        server.authenticated.clear();
        server.bindings.clear();
        server.tags.clear();
        server.httpCalls.clear();
        return server;
    }

    /** Another pnskey than the manifest's, with its pnsid. */
    public static void provision(String appKey) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // An app without meta-data in its manifest has null here.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("pnsid", APP_ID);
        info.metaData.putString("pnskey", appKey);
    }

    /** Runs the services the SDK started, as the system would, until done says so. */
    public static void runServices(ServiceController<RPushService> service, BooleanSupplier done, long timeoutMs)
            throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            // The limit is only checked between passes, so a slow done check can run over it.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Robolectric only queues started services; each pass hands one RPushService intent to
            // the controller, and others are consumed and dropped.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && RPushService.class.getName().equals(started.getComponent().getClassName())) {
                service.withIntent(started).startCommand(0, 0);
            }
            // Advances the main looper 100 ms so posted and delayed work runs, then sleeps briefly
            // so the network threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public static ServiceController<RPushService> createService() {
        return Robolectric.buildService(RPushService.class).create();
    }

    /** The SDK's singletons keep the first Context: forget them between tests. */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {PushManager.class, ConfigManager.class, AppRegistry.class,
                ClickRouter.class, ReportExecutor.class, AlarmScheduler.class}) {
            // Every listed class must keep a static field named instance, or getDeclaredField
            // throws and the reset stops partway.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
