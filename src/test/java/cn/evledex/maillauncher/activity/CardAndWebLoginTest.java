package cn.evledex.maillauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.webkit.WebView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.evledex.maillauncher.login.CookieStore;
import mail139.launcher.R;
import standin.MailServerStandIn;
import standin.StandIns;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class CardAndWebLoginTest {
    private Application app;
    private MailServerStandIn mail;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        mail = StandIns.mail();
    }

    /** The card for an item, with its popup shown. */
    private CardActicity card(String type, String content) {
        Intent intent = new Intent(app, CardActicity.class).putExtra(CardActicity.EXTRA_TYPE, type)
                .putExtra(CardActicity.EXTRA_CONTENT, content);
        // visible() and an idle main looper come before the check that the popup is showing.
        CardActicity card = Robolectric.buildActivity(CardActicity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(card.linkManWindow.isShowing());
        return card;
    }

    private static void press(CardActicity card, int button) {
        card.linkManWindow.getContentView().findViewById(button).performClick();
        // Every button closes the popup, cancel included.
        assertFalse(card.linkManWindow.isShowing());
    }

    @Test
    public void eachItemsPopupDoesWhatItsButtonsSay() {
        CardActicity contact = card("contact", "li@139.com");
        press(contact, R.id.btn1);
        Intent insert = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("li@139.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        press(card("contact", "li@139.com"), R.id.btn2);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, shadowOf(app).getNextStartedActivity().getAction());

        // The compose address takes its sid from CookieStore. The recipient is URL-encoded, so "@"
        // becomes "%40".
        CookieStore.setSid("sid1");
        CardActicity address = card("mail", "wang@139.com");
        press(address, R.id.btn1);
        assertEquals("http://html5.mail.10086.cn/html/compose.html?sid=sid1&to=wang%40139.com",
                shadowOf(address.webView).getLastLoadedUrl());

        CardActicity link = card("link", "http://y.10086.cn/abc");
        press(link, R.id.btn1);
        assertEquals("http://y.10086.cn/abc", shadowOf(link.webView).getLastLoadedUrl());

        press(card("phone", "10086"), R.id.btn1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        CardActicity cancelled = card("phone", "10086");
        // Drains earlier starts so only what cancel starts is seen; cancel must start nothing.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the application's own start
        }
        press(cancelled, R.id.btn_cancel);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theCopyActionsPutTheItemOnTheClipboard() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        CardActicity text = card("text", "下午三点开会");
        press(text, R.id.btn);
        assertEquals("下午三点开会", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying finishes the card itself, not just the popup.
        assertTrue(text.isFinishing());
        press(card("mail", "wang@139.com"), R.id.btn2);
        assertEquals("wang@139.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theWebLoginPageLoadsTheAddressHandedBackAndItsBackButtonLeaves() throws Exception {
        WebLoginActivity page = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        WebView web = page.findViewById(R.id.wv_login);
        // The page address comes back asynchronously, so the test waits. Type is password by
        // default and code when EXTRA_WITH_CODE is true.
        Wait.until(() -> "http://127.0.0.1:18080/mail/weblogin?type=password".equals(shadowOf(web).getLastLoadedUrl()));
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());

        Intent withCode = new Intent(app, WebLoginActivity.class).putExtra(WebLoginActivity.EXTRA_WITH_CODE, true);
        WebLoginActivity codePage = Robolectric.buildActivity(WebLoginActivity.class, withCode).setup().get();
        WebView codeWeb = codePage.findViewById(R.id.wv_login);
        Wait.until(() -> "http://127.0.0.1:18080/mail/weblogin?type=code".equals(shadowOf(codeWeb).getLastLoadedUrl()));
    }

    @Test
    public void aFailedAddressCallShowsTheReceiversTextAndItsDialogStaysOrLeaves() throws Exception {
        // dispatchError stays set, so the second page below fails the same way.
        mail.dispatchError = "FA_DISPATCH";
        WebLoginActivity page = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("看来遇到点麻烦，请重新再试4", shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog but keeps the page; the positive one below
        // finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(page.isFinishing());

        WebLoginActivity leaving = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        // The second page shows its own dialog, so the test waits until the latest dialog is no
        // longer the first one.
        Wait.until(() -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(leaving.isFinishing());
    }
}
