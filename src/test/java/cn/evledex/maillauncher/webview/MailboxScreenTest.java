package cn.evledex.maillauncher.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowActivity;

import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.config.ViewConfig;
import cn.evledex.maillauncher.login.CookieStore;
import cn.evledex.maillauncher.login.FolderManager;
import cn.evledex.maillauncher.ui.CircleDrawable;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.mygreendao.Folders;
import cn.evledex.pns.PushTestSupport;
import cn.evledex.pns.service.RPushService;
import mail139.launcher.R;
import standin.MailServerStandIn;
import standin.StandIns;
import testsupport.Wait;

/**
 * Covers the mailbox screen: welcome page and cookies, the folder menu, stored folders, windows,
 * file choosing, link handling and session end.
 */
@RunWith(RobolectricTestRunner.class)
public class MailboxScreenTest {
    private static final String NUMBER = "13800138000";
    private static final String WELCOME = "http://html5.mail.10086.cn/html/welcome.html?sid=sid1";
    private Application app;
    private MailServerStandIn mail;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        mail = StandIns.mail();
        mail.sessions.put("sid1", NUMBER);
        // Three server folders of types 1, 3 and 5, with fids 1, 101 and 1001 and unread counts 3,
        // 2 and 1. Only the type-5 folder has a folderColor, 4.
        mail.folders.put(NUMBER, new JSONArray()
                .put(new JSONObject().put("name", "收件箱").put("type", 1).put("fid", 1)
                        .put("stats", new JSONObject().put("unreadMessageCount", 3)))
                .put(new JSONObject().put("name", "工作").put("type", 3).put("fid", 101)
                        .put("stats", new JSONObject().put("unreadMessageCount", 2)))
                .put(new JSONObject().put("name", "重要").put("type", 5).put("fid", 1001).put("folderColor", 4)
                        .put("stats", new JSONObject().put("unreadMessageCount", 1))));
        mail.todoTaskCounts.put(NUMBER, 2);
        mail.unreadStarCounts.put(NUMBER, 5);
        // The Path attributes here must not reach the WebView cookie jar. The first test asserts
        // that.
        MainActivity.loginCookie = "Os_SSo_Sid=sid1; Path=/;RMKEY=key1; Path=/;";
        CookieStore.setSid("sid1");
        CookieStore.setSkin("5678");
        UserUtils.saveLoginAccount(NUMBER);
        // An empty list makes each screen build its folders from the server or the database, not
        // from an earlier test.
        FolderManager.folders = new ArrayList<ViewConfig>();
    }

    @After
    public void tearDown() throws Exception {
        PushTestSupport.reset();
        // CookieManager is process-wide, so cookies would otherwise leak into the next test.
        CookieManager.getInstance().removeAllCookies(null);
    }

    private static ViewConfig folder(String name) {
        // The tests treat a null result as "not loaded yet" or "not present".
        return FolderManager.findFolderByNameNonNull(name, FolderManager.folders);
    }

    private static View row(WebViewActivity mailbox, String name) {
        ListView menu = mailbox.findViewById(R.id.lv_left_menu);
        // Adapter positions equal indexes in FolderManager.folders. A fresh row view is built for
        // each call.
        int position = FolderManager.folders.indexOf(folder(name));
        return menu.getAdapter().getView(position, null, menu).findViewById(R.id.rlyt_left_menu_item);
    }

    private WebViewActivity openMailbox() {
        return Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    @Test
    public void theMailboxOpensTheWelcomePageWithTheLoginCookie() {
        WebViewActivity mailbox = openMailbox();
        WebView page = mailbox.mCurrentWebView;
        // The welcome page carries the sid from CookieStore.
        assertEquals(WELCOME, shadowOf(page).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie("http://html5.mail.10086.cn/html/welcome.html");
        assertTrue(cookie.contains("RMKEY=key1"));
        assertFalse(cookie.contains("Path"));
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(page.getSettings().getDomStorageEnabled());
        assertTrue(page.getSettings().supportMultipleWindows());
        assertTrue(shadowOf(page).getWebViewClient() instanceof MailWebViewClient);
        assertTrue(shadowOf(page).getWebChromeClient() instanceof MailWebChromeClient);
        assertTrue(shadowOf(page).getJavascriptInterface("JavaWebFace") instanceof JavaWebFace);
    }

    @Test
    public void theFolderMenuShowsTheServersFoldersOpensThemAndFollowsTheSkin() throws Exception {
        WebViewActivity mailbox = openMailbox();
        Wait.until(() -> folder("重要") != null);
        // Level holds the unread count: inbox 3, to-do 2 and starred 5 come from the counts set up
        // above.
        assertEquals(3, folder("收件箱").getLevel());
        assertEquals(2, folder("待办任务").getLevel());
        assertEquals(5, folder("星标邮件").getLevel());
        // Size holds the fid and width holds the folder type. For example, 工作 gets fid 101 and
        // type 3, and 重要 gets type 5 with folderColor 4 as its height.
        assertEquals(101, folder("工作").getSize());
        assertEquals(3, folder("工作").getWidth());
        assertEquals(5, folder("重要").getWidth());
        assertEquals(4, folder("重要").getHeight());

        View tag = row(mailbox, "重要");
        CircleDrawable circle = (CircleDrawable) ((android.widget.ImageView) ((View) tag).findViewById(R.id.img_folder_icon)).getDrawable();
        assertTrue(circle != null);
        row(mailbox, "工作").performClick();
        // A folder tap loads the list page with that folder's fid. Subscribed mail loads its own
        // page with fid 9.
        assertEquals("http://html5.mail.10086.cn/html/mailList.html?sid=sid1&fid=101&isTop=undefined",
                shadowOf(mailbox.mCurrentWebView).getLastLoadedUrl());
        assertTrue(folder("工作").isSecure());
        row(mailbox, "订阅邮件").performClick();
        assertEquals("http://html5.mail.10086.cn/html/subscribeList.html?sid=sid1&fid=9&isTop=undefined",
                shadowOf(mailbox.mCurrentWebView).getLastLoadedUrl());

        // The skin cookie name is html5SkinPath followed by the skin id set in setUp, 5678. After
        // a page finishes, its value picks the menu colour.
        CookieManager.getInstance().setCookie("http://html5.mail.10086.cn", "html5SkinPath5678=Roseo");
        shadowOf(mailbox.mCurrentWebView).getWebViewClient().onPageFinished(mailbox.mCurrentWebView, WELCOME);
        assertEquals(app.getColor(R.color.skin_bg_color_roseo),
                ((ColorDrawable) mailbox.findViewById(R.id.layout_left_menu).getBackground()).getColor());
    }

    @Test
    public void foldersAreKeptPerAccountAndShownBeforeTheListComesAgain() throws Exception {
        openMailbox();
        Wait.until(() -> folder("重要") != null);
        List<String> saved = new ArrayList<String>();
        for (Folders f : MailLauncherApplication.getInstance().daoSession.getFoldersDao().loadAll()) {
            // Each stored row is formatted as account/name/fid/type/color. A folder without a
            // folderColor is stored with 0.
            saved.add(f.getAccount() + "/" + f.getName() + "/" + f.getFid() + "/" + f.getFolderType() + "/" + f.getFolderColor());
        }
        assertTrue(saved.containsAll(List.of(NUMBER + "/工作/101/3/0", NUMBER + "/重要/1001/5/4", NUMBER + "/收件箱/1/1/0")));

        FolderManager.folders = new ArrayList<ViewConfig>();
        // With the session gone, the server refresh fails. The stored folders must be there as
        // soon as the screen opens.
        mail.sessions.clear();
        WebViewActivity again = openMailbox();
        assertEquals(101, folder("工作").getSize());
        assertEquals(4, folder("重要").getHeight());
        // Gives the failed refresh time to return. The stored unread count of 2 must survive it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, folder("工作").getLevel());
        assertTrue(again.findViewById(R.id.lv_left_menu) != null);
    }

    @Test
    public void aSecondAccountDoesNotSeeTheFirstOnesFolders() throws Exception {
        openMailbox();
        Wait.until(() -> folder("重要") != null);
        // A different sid and account must not see the first account's tag folder, and its inbox
        // unread count is 0.
        CookieStore.setSid("sid2");
        UserUtils.saveLoginAccount("13900139000");
        openMailbox();
        assertEquals(null, folder("重要"));
        assertEquals(0, folder("收件箱").getLevel());
    }

    @Test
    public void windowsOpenInNewTabsCloseAndTheBackKeyLeavesLast() throws Exception {
        WebViewActivity mailbox = openMailbox();
        WebView main = mailbox.mCurrentWebView;
        WebView.WebViewTransport transport = main.new WebViewTransport();
        Message created = Message.obtain(new Handler(Looper.getMainLooper()));
        created.obj = transport;
        // A page asking for a window gets a second WebView, tagged "newWindow", in the flipper.
        shadowOf(main).getWebChromeClient().onCreateWindow(main, false, true, created);
        assertEquals(2, mailbox.mViewFlipper.getChildCount());
        assertEquals("newWindow", transport.getWebView().getTag());

        new JavaWebFace(mailbox).openNewWindow("http://html5.mail.10086.cn/html/compose.html");
        // openNewWindow and cleanWebView take effect only after the main looper runs. Cleaning
        // leaves only the main view, which becomes current again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, mailbox.mViewFlipper.getChildCount());
        assertEquals("http://html5.mail.10086.cn/html/compose.html", shadowOf(mailbox.mCurrentWebView).getLastLoadedUrl());
        new JavaWebFace(mailbox).cleanWebView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mailbox.mViewFlipper.getChildCount());
        assertEquals(main, mailbox.mCurrentWebView);

        Message another = Message.obtain(new Handler(Looper.getMainLooper()));
        another.obj = main.new WebViewTransport();
        shadowOf(main).getWebChromeClient().onCreateWindow(main, false, true, another);
        // The first back press closes the extra window. The second, with only the main view left,
        // finishes the screen.
        mailbox.onBackPressed();
        assertEquals(1, mailbox.mViewFlipper.getChildCount());
        assertFalse(mailbox.isFinishing());
        mailbox.onBackPressed();
        assertTrue(mailbox.isFinishing());
    }

    @Test
    public void aChosenFileOrACancelGoesBackToThePage() {
        WebViewActivity mailbox = openMailbox();
        List<Object> received = new ArrayList<Object>();
        shadowOf(mailbox.mCurrentWebView).getWebChromeClient().onShowFileChooser(mailbox.mCurrentWebView,
                value -> received.add(value == null ? "cancel" : value[0]), null);
        ShadowActivity.IntentForResult chooser = shadowOf(mailbox).getNextStartedActivityForResult();
        assertEquals(51426, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri file = Uri.parse("content://media/external/file/7");
        shadowOf(mailbox).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, received.get(0));

        shadowOf(mailbox.mCurrentWebView).getWebChromeClient().onShowFileChooser(mailbox.mCurrentWebView,
                value -> received.add(value == null ? "cancel" : value[0]), null);
        // A cancelled chooser must still call back, with null, so the page is not left waiting.
        shadowOf(mailbox).receiveResult(shadowOf(mailbox).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", received.get(1));
    }

    @Test
    public void telLinksDialAndTheWelcomeLinkOpensTheMenu() {
        WebViewActivity mailbox = openMailbox();
        MailWebViewClient client = (MailWebViewClient) shadowOf(mailbox.mCurrentWebView).getWebViewClient();
        // tel: links are taken over and open the dialer with the same number.
        assertTrue(client.shouldOverrideUrlLoading(mailbox.mCurrentWebView, "tel:10086"));
        Intent dial = shadowOf(mailbox).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        assertEquals(View.GONE, mailbox.findViewById(R.id.layout_left_menu).getVisibility());
        // The menu starts hidden, and loading the welcome address opens it instead of navigating.
        assertTrue(client.shouldOverrideUrlLoading(mailbox.mCurrentWebView, WELCOME));
        assertEquals(View.VISIBLE, mailbox.findViewById(R.id.layout_left_menu).getVisibility());
    }

    @Test
    public void aLostSessionTheLogoutPageOrARedirectEndTheSession() throws Exception {
        UserUtils.saveIsLogin(true);
        WebViewActivity lost = openMailbox();
        MailWebViewClient client = (MailWebViewClient) shadowOf(lost.mCurrentWebView).getWebViewClient();
        String list = "http://html5.mail.10086.cn/html/mailList.html?sid=sid1";
        client.onPageStarted(lost.mCurrentWebView, list, null);
        // The jar is left with only the sid cookie and no RMKEY. Finishing the page then ends the
        // session: the screen closes, the login flag is cleared and push stops.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().setCookie("http://html5.mail.10086.cn", "Os_SSo_Sid=sid1");
        client.onPageFinished(lost.mCurrentWebView, list);
        assertTrue(lost.isFinishing());
        assertFalse(UserUtils.getIsLogin());
        assertEquals(RPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        WebViewActivity logout = openMailbox();
        ((MailWebViewClient) shadowOf(logout.mCurrentWebView).getWebViewClient())
                .onPageStarted(logout.mCurrentWebView, "http://html5.mail.10086.cn/?rnd=1.0#return", null);
        assertTrue(logout.isFinishing());

        WebViewActivity redirected = openMailbox();
        // redirect is posted to the main thread, so the looper must run before the check.
        new JavaWebFace(redirected).redirect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(redirected.isFinishing());
    }
}
