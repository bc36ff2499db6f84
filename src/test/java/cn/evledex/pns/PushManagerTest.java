package cn.evledex.pns;

import static cn.evledex.pns.PushTestSupport.APP_ID;
import static cn.evledex.pns.PushTestSupport.APP_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import cn.evledex.pns.PushTestSupport.RecordingReceiver;
import cn.evledex.pns.registration.AppRegistry;
import cn.evledex.pns.registration.PushStatePrefs;
import cn.evledex.pns.registration.PushSyncStore;
import cn.evledex.pns.registration.RegistrationPrefs;
import cn.evledex.pns.sdk.PushManager;
import cn.evledex.pns.service.RPushService;
import cn.evledex.pns.util.DeviceIdentity;
import standin.PushServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushManagerTest {
    private Application app;
    private PushServerStandIn server;
    private RecordingReceiver receiver;
    private ServiceController<RPushService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushTestSupport.server();
        PushTestSupport.provision(APP_KEY);
        receiver = RecordingReceiver.register(app);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        PushTestSupport.reset();
    }

    /** init, then the service's connection up to the auth reply at the app's receiver. */
    private PushManager initAndAuthenticate() throws Exception {
        PushManager pushManager = PushManager.getInstance(app);
        pushManager.init();
        service = PushTestSupport.createService();
        PushTestSupport.runServices(service, () -> receiver.events.contains("auth:0"), 40000);
        return pushManager;
    }

    @Test
    public void initStartsTheServiceWhichConnectsAuthenticatesAndReconnects() throws Exception {
        PushManager.getInstance(app).init();
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(RPushService.class.getName(), started.getComponent().getClassName());
        assertEquals(APP_ID, RegistrationPrefs.getLoginValue(app));

        service = PushTestSupport.createService();
        PushTestSupport.runServices(service, () -> receiver.events.contains("auth:0"), 40000);
        assertEquals(DeviceIdentity.getDeviceCid(app), server.authenticated.get(0));
        assertTrue(RegistrationPrefs.isAuthed(app));

        server.dropClients();
        PushTestSupport.runServices(service, () -> server.authenticated.size() == 2, 40000);
    }

    @Test
    public void theAlarmSendsHeartbeatsAndATimeoutReconnects() throws Exception {
        initAndAuthenticate();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        PushStatePrefs.setHeartbeat(app, System.currentTimeMillis() - 200000);
        service.withIntent(alarm).startCommand(0, 0);
        PushTestSupport.runServices(service, () -> server.commands.contains(2)
                && PushStatePrefs.getHeartbeat(app) > System.currentTimeMillis() - 10000, 10000);

        PushStatePrefs.setHeartbeat(app, System.currentTimeMillis() - 700000);
        service.withIntent(alarm).startCommand(0, 0);
        PushTestSupport.runServices(service, () -> server.authenticated.size() == 2, 40000);
    }

    @Test
    public void pushedMessagesAreAckedAndReachTheReceiverByMode() throws Exception {
        PushSyncStore.setEncodedU2(app, "u1,");
        AppRegistry.getInstance(app).add(registeredApp("u1,"));
        initAndAuthenticate();

        server.push(4, "m1", "", app.getPackageName(), 2, "title", "{\"k\":1}");
        server.push(4, "m1", "", app.getPackageName(), 2, "title", "{\"k\":1}");
        server.push(2, "m2", "u1", app.getPackageName(), 0, "title", "normal");
        server.push(1, "m3", "u1", app.getPackageName(), 0, "notice title", "notice text");
        PushTestSupport.runServices(service, () -> server.acks.size() == 4 && receiver.events.size() >= 4, 10000);
        assertEquals(List.of("m1", "m1", "m2", "m3"), server.acks);
        // the duplicate m1 is acked but not delivered again
        assertEquals(4, receiver.events.size());
        assertTrue(receiver.events.containsAll(List.of("complex:{\"k\":1}", "message:normal", "complex:notice text")));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("notice title", notice.extras.getString(Notification.EXTRA_TITLE));
        app.sendBroadcast(shadowOf(notice.contentIntent).getSavedIntent());
        PushTestSupport.runServices(service, () -> receiver.events.contains("clicked:m3"), 5000);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("report", "")
                .contains("msgId=m3&amp;uid=u1"));
    }

    @Test
    public void bindAndUnbindUidsGoToTheServer() throws Exception {
        PushManager pushManager = initAndAuthenticate();
        String cid = DeviceIdentity.getDeviceCid(app);

        pushManager.bindUid(new String[] {"a", "b"});
        PushTestSupport.runServices(service, () -> "b,a,".equals(server.bindings.get(cid))
                || "a,b,".equals(server.bindings.get(cid)), 10000);
        PushTestSupport.runServices(service, () -> RegistrationPrefs.isBound(app), 5000);
        assertEquals(app.getPackageName(), AppRegistry.getInstance(app).findPackageName(APP_ID, "a"));

        pushManager.unBindUid("a");
        PushTestSupport.runServices(service, () -> "b,".equals(server.bindings.get(cid)), 10000);
        pushManager.unBindUid("b");
        PushTestSupport.runServices(service, () -> !server.bindings.containsKey(cid) && !RegistrationPrefs.isBound(app), 10000);
        assertEquals("unDeviceBind:S_OK", server.httpCalls.get(server.httpCalls.size() - 1));
    }

    @Test
    public void setTagAndDelTagCallTheServer() throws Exception {
        PushManager pushManager = PushManager.getInstance(app);
        pushManager.setTag("vip", "u1");
        waitFor(() -> server.tags.contains("u1/vip"));
        pushManager.delTag("vip", "u1");
        waitFor(() -> server.httpCalls.size() == 2 && server.tags.isEmpty());
    }

    @Test
    public void theOtherCallsAnswerAndStopTheService() {
        PushManager pushManager = PushManager.getInstance(app);
        assertEquals(DeviceIdentity.getDeviceCid(app), pushManager.getCid());
        assertEquals(18, pushManager.getCid().length());
        assertEquals(29, pushManager.getVersion());
        pushManager.setDebugMode(true);
        assertTrue(RegistrationPrefs.isDebug(app));
        pushManager.test();
        pushManager.report();
        assertEquals("report", shadowOf(app).getNextStartedService().getStringExtra("method"));
        pushManager.stopService();
        assertEquals(RPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aWronglySignedBindIsRefusedAndNotRecorded() throws Exception {
        PushTestSupport.provision("not-the-key");
        PushSyncStore.setEncodedU2(app, "a,");
        new cn.evledex.pns.bind.BindRequest(app).run();
        assertEquals(List.of("deviceBind:FA_INVALID_SIGN"), server.httpCalls);
        assertFalse(RegistrationPrefs.isBound(app));
        assertEquals(null, AppRegistry.getInstance(app).findPackageName(APP_ID, "a"));
    }

    private cn.evledex.pns.data.PNSApp registeredApp(String uids) {
        cn.evledex.pns.data.PNSApp registered = new cn.evledex.pns.data.PNSApp();
        registered.setAppId(APP_ID);
        registered.setPkgName(app.getPackageName());
        registered.setUid(uids);
        return registered;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
