package cn.evledex.automail;

import static cn.evledex.automail.AutomailTestSupport.MOBILE;
import static cn.evledex.automail.AutomailTestSupport.PASSWORD;
import static cn.evledex.automail.AutomailTestSupport.startedActivity;
import static cn.evledex.automail.AutomailTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.evledex.automail.account.AccountManager;
import cn.evledex.automail.autofill.AccountPrefs;
import cn.evledex.automail.autofill.AutoFillInfoManager;
import cn.evledex.automail.service.AutoFillService;
import cn.evledex.automail.ui.activity.NativeMailActivationGuide;
import cn.evledex.automail.ui.activity.PrepareActivity;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;
import cn.evledex.automail.util.SdkHelper;
import standin.AutomailServerStandIn;

/**
 * Runs the activities under Robolectric; each test gets a fresh server from
 * AutomailTestSupport.setUp.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationScreensTest {
    /**
     * grantResults for a single granted permission.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private Application app;
    private AutomailServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server records each call it receives in server.calls, and its fields choose the
        // failures a test needs.
        server = AutomailTestSupport.setUp();
    }

    @After
    public void tearDown() throws Exception {
        // Undoes setUp so the next test starts afresh.
        AutomailTestSupport.tearDown();
    }

    private void click(Activity activity, String id) {
        // Views are found by resource name through SdkHelper rather than through generated R ids.
        activity.findViewById(SdkHelper.getResourceId(activity, id, SdkHelper.ResourceType.Id)).performClick();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(SdkHelper.getResourceId(activity, id, SdkHelper.ResourceType.Id)))
                .getText().toString();
    }

    @Test
    public void theGuideAsksPhoneThenSmsPermissionThenFetchesThePassword() throws Exception {
        // Both are denied, so the guide has to ask for each in turn.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        ActivityController<NativeMailActivationGuide> guide = Robolectric.buildActivity(NativeMailActivationGuide.class,
                NativeMailActivationGuide.createAutoFillIntent(app)).setup();
        // 1001 is the request code for phone state; 1002 below is the code for SMS.
        assertEquals(1001, shadowOf(guide.get()).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric does not deliver permission results, so the test calls the callback itself.
        guide.get().onRequestPermissionsResult(1001, new String[] {Manifest.permission.READ_PHONE_STATE}, GRANTED);
        assertEquals(1002, shadowOf(guide.get()).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        guide.get().onRequestPermissionsResult(1002, new String[] {Manifest.permission.SEND_SMS}, GRANTED);

        // The password comes from a background request, hence waiting instead of asserting at
        // once.
        waitFor(() -> PASSWORD.equals(AccountManager.getInstance().getEncryptedPwd(app)));
        assertEquals(MOBILE, AccountPrefs.getInstance().readPhoneNumber(app));
        assertEquals(MOBILE + "@139.com", AccountManager.getInstance().getEmailAddress(app));
        // Event logs reach the server as UAUploadLogInfo:<n>; this flow must send 5 and 9.
        waitFor(() -> server.calls.containsAll(List.of("UAUploadLogInfo:5", "UAUploadLogInfo:9")));
    }

    @Test
    public void theGuideButtonsOpenTheSettingOrCloseAndAnEnabledServiceGoesOnToPrepare() throws Exception {
        NativeMailActivationGuide enable = Robolectric.buildActivity(NativeMailActivationGuide.class).setup().get();
        // The enable button opens the accessibility settings and finishes the guide.
        click(enable, "auto_mail_enable_btn");
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(enable).getNextStartedActivity().getAction());
        assertTrue(enable.isFinishing());

        ActivityController<NativeMailActivationGuide> close = Robolectric.buildActivity(NativeMailActivationGuide.class).setup();
        click(close.get(), "auto_mail_close");
        // Closing and destroying the guide must upload events 10 and 11.
        close.destroy();
        waitFor(() -> server.calls.containsAll(List.of("UAUploadLogInfo:10", "UAUploadLogInfo:11")));

        // With AutoFillService enabled, the guide finishes at once and opens PrepareActivity.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + AutoFillService.class.getName());
        assertTrue(Robolectric.buildActivity(NativeMailActivationGuide.class).setup().get().isFinishing());
        startedActivity(PrepareActivity.class);
        assertTrue(AutoFillInfoManager.getInstance().isEmailAutoFill(app));
    }

    @Test
    public void prepareRetriesTheBusyPubKeyThenShowsTheFloatWindowAndTheMailApp() throws Exception {
        // The first UAGetPubKey call fails, so two calls are expected below.
        server.pubKeyFailures = 1;
        AutoFillService.startPrepare(app);
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class).setup().get();
        // The progress text shows at once, before the background work ends.
        assertEquals("努力配置中", text(prepare, "auto_mail_filling_info"));
        waitFor(prepare::isFinishing);
        assertEquals(2, server.calls.stream().filter(c -> c.equals("UAGetPubKey")).count());
        // On success the float window service starts first, then the mail app.
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("com.android.email", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(PASSWORD, AccountManager.getInstance().getEncryptedPwd(app));
    }

    @Test
    public void prepareShowsTheFailureAndItsRetryAndCancel() throws Exception {
        // With no numbers on the server, preparation fails with the SMS message.
        server.numbers.clear();
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class).setup().get();
        waitFor(() -> "验证失败，请检查杀毒软件是否拦截短信".equals(text(prepare, "auto_mail_filling_info")));
        waitFor(() -> server.calls.contains("UAUploadLogInfo:16"));

        click(prepare, "auto_mail_filling_retry_btn");
        assertEquals("努力配置中", text(prepare, "auto_mail_filling_info"));
        // Retry sends event 17 and fetches the key again, 2 calls in total.
        waitFor(() -> server.calls.contains("UAUploadLogInfo:17")
                && server.calls.stream().filter(c -> c.equals("UAGetPubKey")).count() == 2);

        click(prepare, "auto_mail_filling_cancel_btn");
        // Cancel finishes the activity and sends event 18.
        assertTrue(prepare.isFinishing());
        waitFor(() -> server.calls.contains("UAUploadLogInfo:18"));
    }

    @Test
    public void prepareWithoutNetworkOrPermissionSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, preparation fails before any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        PrepareActivity offline = Robolectric.buildActivity(PrepareActivity.class).setup().get();
        assertEquals("验证失败，请检查网络连接", text(offline, "auto_mail_filling_info"));

        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        PrepareActivity denied = Robolectric.buildActivity(PrepareActivity.class).setup().get();
        // A denied phone-state permission shows the permission message; retry must ask again, seen
        // as a new request object.
        denied.onRequestPermissionsResult(1001, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("配置失败，请在配置过程中允许电话和短信权限", text(denied, "auto_mail_filling_info"));
        ShadowActivity.PermissionsRequest first = shadowOf(denied).getLastRequestedPermission();
        click(denied, "auto_mail_filling_retry_btn");
        assertNotSame(first, shadowOf(denied).getLastRequestedPermission());
    }
}
