package mail139.umcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.log.EventLogUploader;
import standin.StandIns;
import standin.UmcServerStandIn;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class UMCSDKTest {
    private static final String IMSI = "460001234567890";
    private static final String NUMBER = "13800138000";
    private Application app;
    private UmcServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIns.umc();
        server.numbers.clear();
        server.logs.clear();
        // The server answers only for this IMSI; other IMSIs lead to the failure codes tested
        // below.
        server.numbers.put(IMSI, NUMBER);
        sim(IMSI, TelephonyManager.SIM_STATE_READY);
        UMCSDK.getInstance().isTest(false);
        UMCSDK.getInstance().init(app);
    }

    @After
    public void tearDown() {
        // One test points the SDK at port 1, and the static URL outlives it.
        UMCSDK.productionUrl = "http://127.0.0.1:18080/umc/";
    }

    private void sim(String imsi, int state) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId(imsi);
        shadowOf(tm).setSimState(state);
    }

    /** autoLogin as LoginManager calls it; the callbacks it got, once it got one. */
    private List<String[]> autoLogin() throws InterruptedException {
        List<String[]> calls = new CopyOnWriteArrayList<String[]>();
        UMCSDK.getInstance().autoLogin(app, new CallbackGetAuthToken() {
            @Override
            public void onCallback(boolean success, String errorCode, String desc, String passId, String authToken,
                                   String tokenNonce, String tokenTimeStamp, String machineCode, String mobileNumber,
                                   String uId) {
                // The thread name is kept so the test can check the callback did not run on main.
                calls.add(new String[] {String.valueOf(success), errorCode, passId, authToken, mobileNumber,
                        Thread.currentThread().getName()});
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The extra 200 ms lets any second callback arrive, so single() can check there was
        // exactly one.
        Thread.sleep(200);
        return calls;
    }

    @Test
    public void isTestChoosesTheAddressAndInitRecordsTheInitFlag() {
        assertEquals(UMCSDK.productionUrl, UMCSDK.getInstance().getServerUrl());
        UMCSDK.getInstance().isTest(true);
        assertEquals(UMCSDK.testUrl, UMCSDK.getInstance().getServerUrl());
        assertEquals("1", app.getSharedPreferences("ownMoblieAgent_sys_config", Context.MODE_PRIVATE)
                .getString("UMC_INIT", null));
    }

    @Test
    public void autoLoginGetsTheTokenForThePhonesNumberOffTheMainThread() throws Exception {
        List<String[]> calls = autoLogin();
        assertEquals(1, calls.size());
        String[] call = calls.get(0);
        assertEquals("true", call[0]);
        assertEquals(UMCSDK.CODE_SUCCESS, call[1]);
        assertEquals(NUMBER, call[4]);
        assertEquals(NUMBER, server.tokens.get(call[3]));
        assertNotEquals("main", call[5]);
    }

    @Test
    public void autoLoginFailsOnceWithTheCodeForEachCause() throws Exception {
        sim(IMSI, TelephonyManager.SIM_STATE_ABSENT);
        // No SIM fails with 212 before any request is made.
        assertEquals("212", single(autoLogin())[1]);
        sim("460011234567890", TelephonyManager.SIM_STATE_READY);
        assertEquals("888", single(autoLogin())[1]);
        // A number unknown to the server gives false with 103108.
        sim("460071111111111", TelephonyManager.SIM_STATE_READY);
        String[] unknown = single(autoLogin());
        assertEquals("false", unknown[0]);
        assertEquals("103108", unknown[1]);
    }

    @Test
    public void logOutForgetsTheAccountSoTheNextLoginStartsAfresh() throws Exception {
        String first = single(autoLogin())[2];
        // A second login without logOut reuses the stored account and passId.
        assertEquals(first, single(autoLogin())[2]);
        UMCSDK.getInstance().logOut(app, NUMBER);
        assertNotEquals(first, single(autoLogin())[2]);
    }

    @Test
    public void theAttemptsLogIsKeptWhileTheServerCantBeReachedAndDeletedOnceSent() throws Exception {
        // Port 1 cannot be reached, so the attempt's log has to be kept in file evnown0 and queued
        // in uploadList.
        UMCSDK.productionUrl = "http://127.0.0.1:1/umc/";
        autoLogin();
        // Runs the delayed upload attempt posted on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        SharedPreferences upload = app.getSharedPreferences("ownMoblieAgent_upload_" + app.getPackageName(),
                Context.MODE_PRIVATE);
        Wait.until(() -> upload.getString("uploadList", "").startsWith("evnown0|"));
        // Gives the file write time to land before checking the file.
        Thread.sleep(500);
        assertTrue(app.getFileStreamPath("evnown0").exists());
        assertTrue(server.logs.isEmpty());

        UMCSDK.productionUrl = "http://127.0.0.1:18080/umc/";
        autoLogin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Both attempts' logs are sent once the server is reachable, then the queue is emptied.
        Wait.until(() -> server.logs.size() == 2 && upload.getString("uploadList", "").isEmpty());
        assertEquals(List.of("autoLogin", "autoLogin"), server.logs);
        // A log file is deleted once it has been sent.
        assertFalse(app.getFileStreamPath("evnown0").exists());
    }

    @Test
    public void aWifiOnlyConfigUploadsOnWifiAndDropsAnUnreadableQueuedLog() throws Exception {
        app.getSharedPreferences("ownMoblieAgent_config_" + app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("updateonlyonwifi", "1").commit();
        Field needsConfig = EventLogUploader.class.getDeclaredField("needsConfig");
        needsConfig.setAccessible(true);
        // needsConfig is static, so it is set by reflection to force the wifi-only config to be
        // read.
        needsConfig.set(null, true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A queued file whose logJsonAry cannot be read as a record must be dropped, not retried
        // forever.
        try (FileOutputStream broken = app.openFileOutput("evnown9", Context.MODE_PRIVATE)) {
            broken.write("{\"logJsonAry\":\"bm90IGEgcmVjb3Jk\"}".getBytes());
        }
        SharedPreferences upload = app.getSharedPreferences("ownMoblieAgent_upload_" + app.getPackageName(),
                Context.MODE_PRIVATE);
        upload.edit().putString("uploadList", "evnown9|").commit();
        try {
            autoLogin();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Wait.until(() -> server.logs.contains("autoLogin") && upload.getString("uploadList", "").isEmpty());
            assertFalse(app.getFileStreamPath("evnown9").exists());
        } finally {
            // The static flag outlives the test, so it is left set to true for the tests after it.
            needsConfig.set(null, true);
        }
    }

    private static String[] single(List<String[]> calls) {
        assertEquals(1, calls.size());
        // Success and failure both carry a code, so a null code means the callback came back
        // incomplete.
        assertNotNull(calls.get(0)[1]);
        return calls.get(0);
    }
}
