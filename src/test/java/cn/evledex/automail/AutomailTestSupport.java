package cn.evledex.automail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import cn.evledex.automail.account.AccountManager;
import cn.evledex.automail.push.MsgController;
import standin.AutomailServerStandIn;
import standin.StandIns;

/** The phone, the mail app and the SDK's server stand-in, as the activation SDK finds them. */
public class AutomailTestSupport {
    public static final String IMSI = "460001234567890";
    public static final String MOBILE = "13800138000";
    public static final String PASSWORD = "mailbox-secret";

    /** A CMCC SIM whose number and mailbox the server knows, the mail app installed, permissions granted. */
    public static AutomailServerStandIn setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AutomailServerStandIn server = StandIns.automail();
        server.numbers.put(IMSI, MOBILE);
        server.passwords.put(MOBILE, PASSWORD);
        server.config = new JSONObject().put("notice", true).put("showDialog", true);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId(IMSI);
        PackageInfo mailApp = new PackageInfo();
        mailApp.packageName = "com.android.email";
        shadowOf(app.getPackageManager()).installPackage(mailApp);
        // The launcher filter on Welcome lets a query for launcher activities of com.android.email
        // find it.
        ComponentName welcome = new ComponentName("com.android.email", "com.android.email.Welcome");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(welcome);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(welcome, launcher);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        return server;
    }

    /** The SDK's singletons outlive a test: forget them. */
    public static void tearDown() throws Exception {
        // Every static field whose type is its own class is taken as the singleton and nulled, so
        // the next getInstance builds a fresh one for the new application.
        for (Class<?> c : new Class<?>[] {NativeMailActivationSDK.class, AccountManager.class, MsgController.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // pullCount is static too; a value left from one test would otherwise carry into the next.
        Field pullCount = MsgController.class.getDeclaredField("pullCount");
        pullCount.setAccessible(true);
        pullCount.set(null, 0);
    }

    /** Runs the main looper until done says so; server answers come on other threads. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 15 seconds of real time in all. Each round idles the main looper 100 ms on its clock,
        // then sleeps 20 ms so other threads can post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // Fails the test rather than loop forever when done never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The next activity started of the given class, waiting for it. */
    public static Intent startedActivity(Class<?> activity) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // One-element array because the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Drains started activities until one of the wanted class turns up. Others are
            // consumed, so a later call cannot find them.
            while (next != null && found[0] == null) {
                // Intents without a component are skipped, never matched.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                } else {
                    next = shadowOf(app).getNextStartedActivity();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
