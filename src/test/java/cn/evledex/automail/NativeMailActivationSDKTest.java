package cn.evledex.automail;

import static cn.evledex.automail.AutomailTestSupport.IMSI;
import static cn.evledex.automail.AutomailTestSupport.MOBILE;
import static cn.evledex.automail.AutomailTestSupport.startedActivity;
import static cn.evledex.automail.AutomailTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.evledex.automail.account.AccountManager;
import cn.evledex.automail.autofill.AccountPrefs;
import cn.evledex.automail.autofill.AutoFillConfigManager;
import cn.evledex.automail.lottery.ui.LotteryActivity;
import cn.evledex.automail.ui.activity.AlertActivity;
import cn.evledex.automail.ui.activity.JumpActivity;
import cn.evledex.automail.ui.activity.NativeMailActivationGuide;
import cn.evledex.automail.ui.activity.TransparentActivity;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;
import cn.evledex.automail.util.PrefsStore;
import cn.evledex.pns.data.message.PNSMessage;
import standin.AutomailServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class NativeMailActivationSDKTest {
    private Application app;
    private AutomailServerStandIn server;
    private NativeMailActivationSDK sdk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AutomailTestSupport.setUp();
        sdk = NativeMailActivationSDK.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        AutomailTestSupport.tearDown();
    }

    /**
     * handleMessage takes an object whose "config" is a JSON string of an array, and each entry's
     * "msg" is again a JSON string. The payload is therefore encoded twice, e.g.
     * {"config":"[{\"poolId\":\"1\",\"type\":\"config\",\"msg\":\"{...}\"}]"}.
     */
    private static String message(String type, String poolId, JSONObject msg) throws Exception {
        JSONArray config = new JSONArray().put(new JSONObject().put("poolId", poolId).put("type", type)
                .put("msg", msg.toString()));
        return new JSONObject().put("config", config.toString()).toString();
    }

    /** A push complex message for the SDK's module, as the push SDK hands it to ComplexReceiver. */
    private void push(String content) {
        PNSMessage message = new PNSMessage();
        message.content = content;
        // setPackage makes the broadcast reach only this app's receivers.
        app.sendBroadcast(new Intent("cn.evledex.pns.intent.automail").setPackage(app.getPackageName())
                .putExtra("cn.evledex.extra_message", message));
    }

    @Test
    public void initReadsTheImsiThroughTransparentActivityThenSavesTheServersConfig() throws Exception {
        sdk.init(app);
        Intent transparent = startedActivity(TransparentActivity.class);
        // The IMSI is asserted only after TransparentActivity is built. Starting it from init is
        // not enough for the value to be stored.
        Robolectric.buildActivity(TransparentActivity.class, transparent).setup();
        assertEquals(IMSI, AccountPrefs.getInstance().getStoredImsi(app));
        waitFor(() -> AutoFillConfigManager.getInstance().loadConfig(app).isPowerOnEnabled());
        assertTrue(AutoFillConfigManager.getInstance().loadConfig(app).isNotifyEnabled());
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "cn.evledex.atuomail.action.SETTING".equals(i.getAction())));
        assertTrue(server.calls.contains("UAGetConfig"));
    }

    @Test
    public void powerOnAndSimChangeShowTheDialogWhoseConfirmOpensTheGuide() throws Exception {
        AccountPrefs.getInstance().saveImsi(app, IMSI);
        AutoFillConfigManager.getInstance().saveAutoFillConfig(app, false, false, false, true, true,
                null, null, null, null, null, null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent alert = startedActivity(AlertActivity.class);
        // The login record call has already happened by the time the alert is seen.
        assertTrue(server.calls.contains("UAGetLoginRecord"));
        waitFor(() -> server.calls.contains("UAUploadLogInfo:1"));

        Robolectric.buildActivity(AlertActivity.class, alert).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent guide = startedActivity(NativeMailActivationGuide.class);
        // activity_from is 1 when the guide opens from this dialog and 2 when it opens from the
        // notification. 0 is only the default for a missing extra.
        assertEquals(1, guide.getIntExtra("activity_from", 0));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A subscriber id different from the stored one makes SIM_STATE_CHANGED a SIM change. The
        // stored IMSI then follows the new card.
        shadowOf(tm).setSubscriberId("460079999999999");
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        startedActivity(AlertActivity.class);
        waitFor(() -> server.calls.contains("UAUploadLogInfo:4"));
        assertEquals("460079999999999", AccountPrefs.getInstance().getStoredImsi(app));
    }

    @Test
    public void aLoginRecordError210ClearsTheAccountAndShowsNothing() throws Exception {
        AccountPrefs.getInstance().saveImsi(app, IMSI);
        AccountPrefs.getInstance().saveCredentials(app, MOBILE, "pwd", "key");
        AutoFillConfigManager.getInstance().saveAutoFillConfig(app, false, false, false, true, true,
                null, null, null, null, null, null);
        // Error "210" from the login record must wipe the stored credentials and keep the alert
        // from showing.
        server.loginRecordError = "210";
        sdk.showConfigDialogPowerOn(app);
        waitFor(() -> AccountPrefs.getInstance().getEncryptedPwd(app).isEmpty());
        // Drains every started activity; none may be AlertActivity.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(AlertActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void aConfigPushShowsTheNotificationThatOpensTheGuideOrIsCleared() throws Exception {
        AccountPrefs.getInstance().saveImsi(app, IMSI);
        AutoFillConfigManager.getInstance().saveAutoFillConfig(app, false, false, false, true, true,
                null, null, null, null, null, null);
        push(message("config", "1", new JSONObject().put("configType", 2)));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 200 is the config notice, the same id clearConfigNotify cancels.
        waitFor(() -> shadowOf(nm).getNotification(200) != null);
        waitFor(() -> server.calls.contains("UAUploadLogInfo:2"));
        Notification notice = shadowOf(nm).getNotification(200);
        assertEquals("中国移动邮箱配置", notice.extras.getString(Notification.EXTRA_TITLE));

        Intent jump = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(JumpActivity.class.getName(), jump.getComponent().getClassName());
        Robolectric.buildActivity(JumpActivity.class, jump).setup();
        // Idle so JumpActivity forwards to the guide before the guide is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, startedActivity(NativeMailActivationGuide.class).getIntExtra("activity_from", 0));

        // Sending the delete intent acts as the user dismissing the notice. It must log code 8 and
        // turn notices off.
        app.sendBroadcast(shadowOf(notice.deleteIntent).getSavedIntent());
        waitFor(() -> server.calls.contains("UAUploadLogInfo:8"));
        assertFalse(AccountPrefs.getInstance().isNotifyEnabled(app));
    }

    @Test
    public void uploadsCarryTheirCodes() throws Exception {
        AccountManager.getInstance().uploadLogInfo(app, 13);
        AccountManager.getInstance().uploadErrorInfo(app, 1, "brand: x");
        AccountManager.getInstance().uploadActivityLog(app, 3);
        waitFor(() -> server.calls.containsAll(List.of("UAUploadLogInfo:13", "UAUploadErrInfo:1", "UAUploadActivityLog:3")));
    }

    @Test
    public void pushMessagesChangeTheRateAndClearTheAccountOrNoRemind() throws Exception {
        AccountPrefs.getInstance().saveCredentials(app, MOBILE, "pwd", "key");
        AccountPrefs.getInstance().setNoRemind(app, true);
        // controlType 1 sets the push rate from "value", given as the string "3" and read back as
        // the int 3.
        assertTrue(sdk.handleMessage(app, message("control", "1", new JSONObject().put("controlType", 1).put("value", "3"))));
        assertEquals(3, AccountPrefs.getInstance().getPushRate(app));
        // clearType 1 wipes the credentials; clearType 2 below undoes setNoRemind, so notices are
        // on again.
        sdk.handleMessage(app, message("clear", "2", new JSONObject().put("clearType", 1)));
        assertEquals("", AccountPrefs.getInstance().getEncryptedPwd(app));
        sdk.handleMessage(app, message("clear", "3", new JSONObject().put("clearType", 2)));
        assertTrue(AccountPrefs.getInstance().isNotifyEnabled(app));
        // Returns false for text that is not JSON and for an empty config array. It returns true
        // once the array has any entry, even one that is not an object.
        assertFalse(sdk.handleMessage(app, "not json"));
        assertFalse(sdk.handleMessage(app, "{\"config\":\"[]\"}"));
        assertTrue(sdk.handleMessage(app, "{\"config\":\"[1]\"}"));
    }

    @Test
    public void pullsAreThrottledAndActivityPullsTakeOnlyNewerMessages() throws Exception {
        server.messages = new JSONArray().put(new JSONObject().put("poolId", "5").put("type", "control")
                .put("msg", new JSONObject().put("controlType", 1).put("value", "4").toString()));
        sdk.pullMessage(app, null);
        // lastPoolId follows the newest message taken.
        waitFor(() -> "5".equals(AccountPrefs.getInstance().getLastPoolId(app)));
        assertEquals(4, AccountPrefs.getInstance().getPushRate(app));
        // A second pull right after the first must not reach the server; the 300 ms sleep gives a
        // stray call time to show.
        sdk.pullMessage(app, null);
        Thread.sleep(300);
        assertEquals(1, server.calls.stream().filter("UAGetMessage"::equals).count());

        // With a join time of now, an activity pull passed true makes no server call either.
        PrefsStore.getInstance().writeLong(app, "KEY_LOTTERY_JOIN_TIME", System.currentTimeMillis());
        sdk.pullActivityMessage(app, null, true);
        Thread.sleep(300);
        assertEquals(1, server.calls.stream().filter("UAGetMessage"::equals).count());

        // Pool 4 is older than the stored 5 and pool 6 is newer. lastPoolId must end at 6 and the
        // rate at 7.
        server.messages = new JSONArray().put(new JSONObject().put("poolId", "4").put("type", "control")
                .put("msg", new JSONObject().put("controlType", 1).put("value", "9").toString()))
                .put(new JSONObject().put("poolId", "6").put("type", "control")
                        .put("msg", new JSONObject().put("controlType", 1).put("value", "7").toString()));
        // Passed false, unlike the call above, this pull reaches the server.
        sdk.pullActivityMessage(app, null, false);
        waitFor(() -> "6".equals(AccountPrefs.getInstance().getLastPoolId(app)));
        waitFor(() -> AccountPrefs.getInstance().getPushRate(app) == 7);
    }

    @Test
    public void anActivityMessageShowsTheLotteryNotificationAndTheLotteryPage() throws Exception {
        AccountPrefs.getInstance().saveImsi(app, IMSI);
        AutoFillConfigManager.getInstance().saveAutoFillConfig(app, false, false, false, true, true,
                null, null, null, null, null, null);
        sdk.handleMessage(app, message("activity", "7", new JSONObject().put("activityType", 2)
                .put("title", "抽奖").put("content", "配置邮箱抽大奖").put("url", "http://127.0.0.1:18080/lottery.html")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(200) != null);
        waitFor(() -> server.calls.contains("UAUploadActivityLog:1"));
        Intent lottery = shadowOf(shadowOf(nm).getNotification(200).contentIntent).getSavedIntent();
        assertEquals("http://127.0.0.1:18080/lottery.html", lottery.getStringExtra("URL"));

        // The second child of the page's root view is clicked. That click must set KEY_LOTTERY and
        // open the guide.
        LotteryActivity page = Robolectric.buildActivity(LotteryActivity.class, lottery).setup().get();
        ((android.view.ViewGroup) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(1).performClick();
        assertTrue(PrefsStore.getInstance().readBoolean(app, "KEY_LOTTERY"));
        assertNotNull(startedActivity(NativeMailActivationGuide.class));

        // Log code 15 after joining must reopen the lottery page without a URL and log activity
        // code 2.
        AccountManager.getInstance().uploadLogInfo(app, 15);
        Intent result = startedActivity(LotteryActivity.class);
        assertNull(result.getStringExtra("URL"));
        waitFor(() -> server.calls.contains("UAUploadActivityLog:2"));
    }

    @Test
    public void userLoginBindsThePushUidAndSettingsAndRingingAreHandled() throws Exception {
        app.sendBroadcast(new Intent("com.mail139.launcher.USER_LOGIN").putExtra("phoneNumber", MOBILE));
        waitFor(() -> server.calls.contains("UAGetPnsInfo:" + MOBILE));

        // A SETTING broadcast naming another package applies its pushRate. One naming this app's
        // own package is ignored, so the rate stays 6.
        app.sendBroadcast(new Intent("cn.evledex.atuomail.action.SETTING").putExtra("PackageName", "other.app")
                .putExtra("Data", new JSONObject().put("pushRate", 6).toString()));
        waitFor(() -> AccountPrefs.getInstance().getPushRate(app) == 6);
        app.sendBroadcast(new Intent("cn.evledex.atuomail.action.SETTING").putExtra("PackageName", app.getPackageName())
                .putExtra("Data", new JSONObject().put("pushRate", 2).toString()));
        // The ignored broadcast leaves no state to wait for, so the test idles once and then
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, AccountPrefs.getInstance().getPushRate(app));

        FloatWindowService.showFloatWindow(app, "com.android.email");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call must stop FloatWindowService.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(FloatWindowService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void thePublicCallsAnswerFromTheDevice() throws Exception {
        assertTrue(sdk.isActionEnable(app));
        shadowOf(app.getPackageManager()).deletePackage("com.android.email");
        assertFalse(sdk.isActionEnable(app));

        AccountPrefs.getInstance().saveCredentials(app, MOBILE, "pwd", "key");
        AccountPrefs.getInstance().setAccountBound(app, true);
        sdk.clearLocalSaveInfo(app);
        assertEquals("", AccountPrefs.getInstance().getEncryptedPwd(app));
        assertFalse(AccountPrefs.getInstance().isAccountBound(app));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 200 is the notice clearConfigNotify cancels; it also turns notices off.
        nm.notify(200, new Notification());
        sdk.clearConfigNotify(app);
        assertNull(shadowOf(nm).getNotification(200));
        assertFalse(AccountPrefs.getInstance().isNotifyEnabled(app));

        NativeMailActivationSDK.setDebug(true);
        assertTrue(NativeMailActivationSDK.debug);
        // setDebug sets a static, so it is turned back off to keep it out of later tests.
        NativeMailActivationSDK.setDebug(false);
        sdk.setPackageName("mail139.launcher");
        assertEquals("mail139.launcher", sdk.getPackageName());
    }
}
