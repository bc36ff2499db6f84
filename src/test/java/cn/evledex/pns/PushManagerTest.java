package cn.evledex.pns;

import static cn.evledex.pns.PushTestSupport.APP_ID;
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

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.evledex.automail.autofill.AccountPrefs;
import cn.evledex.pns.data.AOEMessage;
import cn.evledex.pns.data.message.OpMessage;
import cn.evledex.pns.registration.AppRegistry;
import cn.evledex.pns.registration.PushStatePrefs;
import cn.evledex.pns.registration.PushSyncStore;
import cn.evledex.pns.registration.RegistrationPrefs;
import cn.evledex.pns.sdk.PushManager;
import cn.evledex.pns.service.RPushService;
import cn.evledex.pns.util.DeviceIdentity;
import standin.PushServerStandIn;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private Application app;
    private PushServerStandIn server;
    private ServiceController<RPushService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushTestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        // Destroy the service before the singletons are cleared, so no connection is left running
        // into the next test.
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
        // The 40 s limit leaves room for connecting and authenticating while the loop pumps the
        // service.
        PushTestSupport.runServices(service, () -> authReported(), 40000);
        return pushManager;
    }

    @Test
    public void initStartsTheServiceWhichConnectsAuthenticatesAndReconnects() throws Exception {
        PushManager.getInstance(app).init();
        // peek leaves the intent in the queue, so runServices can still hand it to the service.
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(RPushService.class.getName(), started.getComponent().getClassName());
        assertEquals(APP_ID, RegistrationPrefs.getLoginValue(app));

        service = PushTestSupport.createService();
        PushTestSupport.runServices(service, () -> authReported(), 10000);
        assertEquals(DeviceIdentity.getDeviceCid(app), server.authenticated.get(0));
        assertTrue(RegistrationPrefs.isAuthed(app));

        // Closing the server side must cause a reconnect, seen as a second authentication.
        server.dropClients();
        PushTestSupport.runServices(service, () -> server.authenticated.size() == 2, 40000);
    }

    @Test
    public void theAlarmSendsHeartbeatsAndATimeoutReconnects() throws Exception {
        initAndAuthenticate();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        // A heartbeat 200 s old makes the alarm send command 2 and refresh the stored time,
        // without reconnecting.
        PushStatePrefs.setHeartbeat(app, System.currentTimeMillis() - 200000);
        service.withIntent(alarm).startCommand(0, 0);
        PushTestSupport.runServices(service, () -> server.commands.contains(2)
                && PushStatePrefs.getHeartbeat(app) > System.currentTimeMillis() - 10000, 10000);

        // At 700 s the connection counts as dead, and the alarm reconnects instead.
        PushStatePrefs.setHeartbeat(app, System.currentTimeMillis() - 700000);
        service.withIntent(alarm).startCommand(0, 0);
        PushTestSupport.runServices(service, () -> server.authenticated.size() == 2, 40000);
    }

    @Test
    public void pushedMessagesAreAckedAndReachTheAppsReceiverByMode() throws Exception {
        // u1 must be both in the user list and on the registered app for its messages to be
        // delivered as bound.
        PushSyncStore.setEncodedUserList(app, "u1,");
        AppRegistry.getInstance(app).add(registeredApp("u1,"));
        initAndAuthenticate();

        // an activation-SDK control message, as the app's receiver hands complex messages on
        String rate = new JSONObject().put("config", new JSONArray().put(new JSONObject().put("poolId", "1")
                .put("type", "control").put("msg", new JSONObject().put("controlType", 1).put("value", "3")
                        .toString())).toString()).toString();
        // The same control message twice: both are acked, and the rate of 3 it carries must still
        // be applied.
        server.push(4, "m1", "", app.getPackageName(), 2, "title", rate);
        server.push(4, "m1", "", app.getPackageName(), 2, "title", rate);
        server.push(2, "m2", "u1", app.getPackageName(), 0, "title", "normal");
        server.push(1, "m3", "u1", app.getPackageName(), 0, "notice title", "notice text");
        server.push(1, "m4", "u1", app.getPackageName(), 0, "later title", "later text");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PushTestSupport.runServices(service, () -> server.acks.size() == 5
                && AccountPrefs.getInstance().getPushRate(app) == 3 && notice(nm, "later title") != null, 10000);
        // Acks keep the order the pushes were sent in, duplicates included.
        assertEquals(List.of("m1", "m1", "m2", "m3", "m4"), server.acks);
        AOEMessage normal = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "cn.evledex.pns.intent.MESSAGE".equals(i.getAction()))
                .map(i -> (AOEMessage) i.getParcelableExtra("cn.evledex.extra_message"))
                .filter(m -> "m2".equals(m.getMsgId())).findFirst().get();
        // m2 was sent to u1, which this device has bound, hence bind 1.
        assertEquals(1, normal.getBind());

        Notification notice = notice(nm, "notice title");
        // Sending the notification's content intent acts as a tap, which must write a click report
        // for m3 and u1.
        app.sendBroadcast(shadowOf(notice.contentIntent).getSavedIntent());
        PushTestSupport.runServices(service, () -> PreferenceManager.getDefaultSharedPreferences(app)
                .getString("report", "").contains("msgId=m3&amp;uid=u1"), 5000);
    }

    @Test
    public void bindAndUnbindUidsGoToTheServer() throws Exception {
        PushManager pushManager = initAndAuthenticate();
        String cid = DeviceIdentity.getDeviceCid(app);

        pushManager.bindUid(new String[] {"a", "b"});
        // The server may record the two uids in either order.
        PushTestSupport.runServices(service, () -> "b,a,".equals(server.bindings.get(cid))
                || "a,b,".equals(server.bindings.get(cid)), 10000);
        PushTestSupport.runServices(service, () -> RegistrationPrefs.isBound(app), 5000);
        assertEquals(app.getPackageName(), AppRegistry.getInstance(app).findPackageName(APP_ID, "a"));

        pushManager.unBindUid("a");
        PushTestSupport.runServices(service, () -> "b,".equals(server.bindings.get(cid)), 10000);
        pushManager.unBindUid("b");
        // Unbinding the last uid removes the device's binding and clears the bound flag.
        PushTestSupport.runServices(service, () -> !server.bindings.containsKey(cid) && !RegistrationPrefs.isBound(app), 10000);
        // Only the last HTTP call is checked; it must be the device unbind, answered S_OK.
        assertEquals("unDeviceBind:S_OK", server.httpCalls.get(server.httpCalls.size() - 1));
    }

    @Test
    public void stoppingCancelsTheKeepAliveAlarmUntilInitAgain() throws Exception {
        PushManager pushManager = PushManager.getInstance(app);
        pushManager.init();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);
        // stopService cancels the keep-alive alarm and records the switch as disabled; init must
        // undo both.
        pushManager.stopService();
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
        assertEquals("disabled", PushStatePrefs.getSwitchState(app));
        pushManager.init();
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);
        assertEquals("enabled", PushStatePrefs.getSwitchState(app));
    }

    @Test
    public void setTagAndDelTagCallTheServer() throws Exception {
        PushManager pushManager = PushManager.getInstance(app);
        pushManager.setTag("vip", "u1");
        // Tags go straight to the server over HTTP with no service running, so a plain wait is
        // enough.
        Wait.until(() -> server.tags.contains("u1/vip"));
        pushManager.delTag("vip", "u1");
        // Two HTTP calls in all: one set and one delete, leaving no tags.
        Wait.until(() -> server.httpCalls.size() == 2 && server.tags.isEmpty());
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
        // report() works by starting the service with method "report".
        assertEquals("report", shadowOf(app).getNextStartedService().getStringExtra("method"));
        pushManager.stopService();
        assertEquals(RPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aWronglySignedBindIsRefusedAndNotRecorded() throws Exception {
        // A pnskey that differs from the manifest's makes the server refuse the bind signature.
        PushTestSupport.provision("not-the-key");
        PushSyncStore.setEncodedUserList(app, "a,");
        // run() is called directly, so the refusal is in place when the next line checks it.
        new cn.evledex.pns.bind.BindRequest(app).run();
        assertEquals(List.of("deviceBind:FA_INVALID_SIGN"), server.httpCalls);
        assertFalse(RegistrationPrefs.isBound(app));
        assertEquals(null, AppRegistry.getInstance(app).findPackageName(APP_ID, "a"));
    }

    private static Notification notice(NotificationManager nm, String title) {
        return shadowOf(nm).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().orElse(null);
    }

    /** The auth reply handed to the app's receiver as an OpMessage. */
    private boolean authReported() {
        // Robolectric keeps every broadcast, so this is true once any auth reply with code 28680
        // has been sent.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "cn.evledex.pns.intent.MESSAGE_ACTION"
                .equals(i.getAction()) && ((OpMessage) i.getParcelableExtra("cn.evledex.extra_message")).code == 28680);
    }

    private cn.evledex.pns.data.PNSApp registeredApp(String uids) {
        cn.evledex.pns.data.PNSApp registered = new cn.evledex.pns.data.PNSApp();
        registered.setAppId(APP_ID);
        registered.setPkgName(app.getPackageName());
        registered.setUid(uids);
        return registered;
    }
}
