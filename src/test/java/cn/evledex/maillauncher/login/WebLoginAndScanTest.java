package cn.evledex.maillauncher.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evledex.maillauncher.callback.ResultCallback;
import cn.evledex.maillauncher.utils.UserUtils;
import standin.MailServerStandIn;
import standin.StandIns;

/**
 * Covers the web-login address and the scan check through ResultCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginAndScanTest {
    private MailServerStandIn mail;
    /**
     * Capacity 4 bounds the answers kept. A further add throws instead of blocking.
     */
    private final BlockingQueue<String> results = new ArrayBlockingQueue<String>(4);
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(String data) {
            results.add("ok:" + data);
        }

        @Override
        public void onError(String code, String message) {
            results.add(code + ":" + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        mail = StandIns.mail();
    }

    private String result() throws InterruptedException {
        String result = results.poll(10, TimeUnit.SECONDS);
        // Waits up to 10 s for the first answer, then 200 ms more to catch a duplicate callback.
        // More than one answer fails the test.
        Thread.sleep(200);
        assertTrue("one answer only", results.isEmpty());
        return result;
    }

    @Test
    public void theWebLoginAddressIsHandedBackOrItsFailureSaid() throws Exception {
        LoginHelper.startLogin(callback);
        assertEquals("ok:http://127.0.0.1:18080/mail/weblogin?type=password", result());
        LoginHelper.startLoginWithCode(callback);
        assertEquals("ok:http://127.0.0.1:18080/mail/weblogin?type=code", result());
        // A dispatch error yields code -1 with the message shown in the assertion.
        mail.dispatchError = "FA_DISPATCH";
        LoginHelper.startLogin(callback);
        assertEquals("-1:看来遇到点麻烦，请重新再试4", result());
    }

    @Test
    public void theScanCheckStoresThePassIdOrSaysWhyNot() throws Exception {
        mail.sessions.put("sid-1", "13800138000");
        CookieStore.setSid("sid-1");
        UserUtils.saveLoginAccount("13800138000");
        UmcResponseParser.create().authenticate(callback);
        assertEquals("ok:success", result());
        assertEquals("passid-sid-1", CookieStore.getPassId());
        assertEquals("uid-13800138000", CookieStore.getUid());

        // An unknown sid fails authentication. A scan result of FS_UNKNOWN yields the
        // unknown-error message.
        CookieStore.setSid("expired");
        UmcResponseParser.create().authenticate(callback);
        assertEquals("-1:身份验证失败，请稍后重试", result());
        mail.scanResult = "FS_UNKNOWN";
        UmcResponseParser.create().authenticate(callback);
        assertEquals("-1:未知系统异常", result());
    }
}
