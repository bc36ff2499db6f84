package cn.evledex.maillauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.evledex.maillauncher.login.CookieStore;
import cn.evledex.maillauncher.login.LoginHelper;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.webview.WebViewActivity;
import cn.evledex.pns.PushTestSupport;
import cn.evledex.pns.service.RPushService;
import mail139.launcher.R;
import standin.MailServerStandIn;
import standin.StandIns;
import standin.UmcServerStandIn;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private static final String NUMBER = "13800138000";
    private Application app;
    private MailServerStandIn mail;
    private UmcServerStandIn umc;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        mail = StandIns.mail();
        umc = StandIns.umc();
        // With no mapped subscriber ids, one-tap login fails unless a test adds a mapping.
        umc.numbers.clear();
        mail.accounts.put(NUMBER, "secret");
        // Drains starts made before the test, so later started-activity checks see only what the
        // test causes.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the application's own start
        }
    }

    @After
    public void tearDown() throws Exception {
        // Logins start the push service, so its shared state is reset after each test.
        PushTestSupport.reset();
    }

    private static void type(MainActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String error(MainActivity screen) {
        return ((TextView) screen.findViewById(R.id.txt_error)).getText().toString();
    }

    /** Waits until the mailbox screen is opened and the login screen closed. */
    private void waitForMailbox(MainActivity screen) throws InterruptedException {
        Wait.until(screen::isFinishing);
        Intent next;
        // Skips any other started screens until the mailbox appears. A null means the queue ran
        // out first, and the assertion fails.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !WebViewActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
    }

    @Test
    public void passwordLoginStoresTheSessionAndOpensTheMailbox() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(screen, R.id.et_account, NUMBER);
        type(screen, R.id.et_password, "secret");
        screen.findViewById(R.id.btn_login).performClick();
        waitForMailbox(screen);
        assertEquals(NUMBER, mail.sessions.get(CookieStore.getSid()));
        assertTrue(MainActivity.loginCookie.contains("RMKEY="));
        assertEquals("PWD", UserUtils.getAccoutLoginWay());
        assertEquals("secret", UserUtils.getUserPassword());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.mail139.launcher.USER_LOGIN"
                .equals(i.getAction()) && NUMBER.equals(i.getStringExtra("phoneNumber"))));
        // A successful login also starts the push service.
        assertEquals(RPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageThenACaptchaIsAskedAndSent() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(screen, R.id.et_account, NUMBER);
        type(screen, R.id.et_password, "wrong");
        screen.findViewById(R.id.btn_login).performClick();
        // Error code "1" is the wrong-password message, and a failed login turns auto login off.
        Wait.until(() -> LoginHelper.errorMessages.get("1").equals(error(screen)));
        assertEquals(false, UserUtils.getIsAutoLogin());

        // Once the account is marked as needing a captcha, code "201" is expected and the verify
        // field appears.
        mail.captchaRequired.add(NUMBER);
        type(screen, R.id.et_password, "secret");
        screen.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> LoginHelper.errorMessages.get("201").equals(error(screen)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_account_verify).getVisibility());
        // The identity comparison proves the image view shows the captcha that was actually
        // fetched. Its answer is looked up by the agent id that came with it.
        Wait.until(() -> screen.accountLoginWithVerifycode && ((BitmapDrawable) ((ImageView) screen
                .findViewById(R.id.iv_account_verify)).getDrawable()).getBitmap() == screen.accountVerifyPic);

        type(screen, R.id.et_account_verify, mail.captchas.get(screen.accountAgentid));
        screen.findViewById(R.id.btn_login).performClick();
        waitForMailbox(screen);
    }

    @Test
    public void smsLoginSendsTheCodeCountsDownAndLogsInWithIt() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.findViewById(R.id.tab_sms).performClick();
        type(screen, R.id.et_phone, NUMBER);
        screen.findViewById(R.id.btn_get_sms_code).performClick();
        Wait.until(() -> app.getString(R.string.cx_top_sms_msg).equals(ShadowToast.getTextOfLatestToast()));
        // The countdown starts at 60 s, so 1.5 s in it reads 59. Another 60 s ends it and restores
        // the button text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("59秒后重试", screen.getSmsCode.getText().toString());
        assertTrue(!screen.getSmsCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(app.getString(R.string.cx_smscode_again), screen.getSmsCode.getText().toString());

        type(screen, R.id.et_sms_code, mail.smsCodes.get(NUMBER));
        screen.findViewById(R.id.btn_login).performClick();
        waitForMailbox(screen);
        assertEquals("SMSPWD", UserUtils.getAccoutLoginWay());
        assertEquals(NUMBER, UserUtils.getPhoneAccount());
    }

    @Test
    public void aRefusedNumberShowsTheMappedPmlError() throws Exception {
        // Each refusal code maps to its own message: ...0002 to limit2 and ...0009 to limit1.
        mail.refusedNumbers.put(NUMBER, "PML401010002");
        mail.refusedNumbers.put("13900139000", "PML401010009");
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.findViewById(R.id.tab_sms).performClick();
        type(screen, R.id.et_phone, NUMBER);
        screen.findViewById(R.id.btn_get_sms_code).performClick();
        Wait.until(() -> app.getString(R.string.cx_top_sms_limit2).equals(error(screen)));
        type(screen, R.id.et_phone, "13900139000");
        screen.findViewById(R.id.btn_get_sms_code).performClick();
        Wait.until(() -> app.getString(R.string.cx_top_sms_limit1).equals(error(screen)));
    }

    private void sim(String imsi) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId(imsi);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    @Test
    public void oneTapLoginOpensTheMailboxAndAFailureSaysWhy() throws Exception {
        sim("460001234567890");
        MainActivity failing = Robolectric.buildActivity(MainActivity.class).setup().get();
        failing.findViewById(R.id.btn_umc_login).performClick();
        // The subscriber id is not yet mapped, so the first attempt fails and auto login is turned
        // off.
        Wait.until(() -> app.getString(R.string.login_fail).equals(error(failing)));
        assertEquals(false, UserUtils.getIsAutoLogin());

        umc.numbers.put("460001234567890", NUMBER);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.findViewById(R.id.btn_umc_login).performClick();
        waitForMailbox(screen);
        assertEquals(NUMBER, mail.sessions.get(CookieStore.getSid()));
        assertEquals("UMC", UserUtils.getAccoutLoginWay());
        // A one-tap login stores the way "UMC" and carries the skin cookie.
        assertTrue(MainActivity.loginCookie.contains("html5SkinPath"));
    }

    @Test
    public void aRejectedOneTapTokenLogsTheNumberOutOfTheSdk() throws Exception {
        sim("460001234567890");
        umc.numbers.put("460001234567890", NUMBER);
        UserUtils.saveUmcPhoneNumber(NUMBER);
        // An earlier pass id is stored for the number, so its removal after the rejected token can
        // be observed.
        app.getSharedPreferences("umc_accounts", Context.MODE_PRIVATE).edit().putString(NUMBER, "old-passid").commit();
        umc.tokens.clear();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the token is consumed before the mailbox server sees it, as a stale or replayed token would be
        new Thread(() -> {
            // The thread is started before the click so it cannot miss the token. It clears the
            // token as soon as one is issued.
            while (umc.tokens.isEmpty()) {
                Thread.onSpinWait();
            }
            umc.tokens.clear();
        }).start();
        screen.findViewById(R.id.btn_umc_login).performClick();
        Wait.until(() -> app.getString(R.string.login_fail).equals(error(screen)));
        // After the rejection, the number's pass id entry is removed from "umc_accounts".
        Wait.until(() -> !app.getSharedPreferences("umc_accounts", Context.MODE_PRIVATE).contains(NUMBER));
    }

    @Test
    public void aSavedAccountLogsInByItself() throws Exception {
        // A stored password, the way PWD and auto login together let the screen log in with no
        // click.
        UserUtils.saveAccountInfo(NUMBER, "secret");
        UserUtils.saveAccoutLoginWay("PWD");
        UserUtils.saveIsAutoLogin(true);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForMailbox(screen);
        assertEquals(NUMBER, mail.sessions.get(CookieStore.getSid()));
    }

    @Test
    public void aSavedAccountWhosePasswordWasRemovedShowsTheFilledForm() {
        UserUtils.saveAccountInfo(NUMBER, "secret");
        UserUtils.saveAccoutLoginWay("PWD");
        UserUtils.saveIsAutoLogin(true);
        UserUtils.removePassword();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs any posted work, so an auto login that had been started would show up here. Without
        // a password, no progress dialog may show and the account field is only pre-filled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.progressDialog.isShowing());
        assertEquals(NUMBER, ((EditText) screen.findViewById(R.id.et_account)).getText().toString());
    }
}
