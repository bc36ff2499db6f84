package cn.evledex.maillauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.broadcastreceiver.CustomerMessageBroadcastReceiver;
import cn.evledex.maillauncher.config.ViewConfig;
import cn.evledex.maillauncher.login.FolderManager;
import cn.evledex.maillauncher.login.UpdateUtils;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.mygreendao.Folders;
import cn.evledex.pns.data.AOEMessage;
import cn.evledex.pns.protocol.PnsMessageCtxProtocol;
import mail139.launcher.R;
import standin.StandIns;
import standin.UpdateServerStandIn;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class FoldersAndAboutTest {
    private static final String NUMBER = "13800138000";
    private Application app;
    private UpdateServerStandIn update;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        update = StandIns.update();
        update.latestCode = 2;
        update.version = "2.0";
        update.log = "修复问题";
        update.apk = new byte[20000];
        UserUtils.saveLoginAccount(NUMBER);
        // A fresh list followed by initFolders gives every test the default folder order and
        // visibility.
        FolderManager.folders = new ArrayList<ViewConfig>();
        FolderManager.initFolders();
    }

    /**
     * These are static and shared across tests. The forced-update test shortens the timeout and
     * the push test turns the receiver off, so both are put back here: 30 * 1000 = 30000 ms.
     */
    @After
    public void tearDown() {
        UpdateUtils.downloadTimeout = 30 * 1000;
        CustomerMessageBroadcastReceiver.enabled = true;
    }

    /**
     * Sends one event at x = 10 and the row's vertical middle. For example, a row with top 120 and
     * height 60 is touched at y = 150.
     */
    private static void touch(ListView list, int action, View row) {
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, action, 10, row.getTop() + row.getHeight() / 2f, 0));
    }

    @Test
    public void foldersAreReorderedAndHiddenAndTheMailboxMenuFollows() throws Exception {
        ActivityController<FoldersManageActivity> manage = Robolectric.buildActivity(FoldersManageActivity.class)
                .setup().visible();
        ListView list = manage.get().findViewById(R.id.lv_sort_folders);
        assertEquals("已发送", ((TextView) list.getChildAt(0).findViewById(R.id.txt_folder_name)).getText().toString());
        // The switch in row 1 is toggled before the drag. The expected order below shows which
        // folder ends up hidden.
        list.getChildAt(1).findViewById(R.id.sb_ios).performClick();
        // A DOWN on the first row and an UP on the third row is the drag that moves a folder.
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(0));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(2));
        manage.get().finish();
        manage.pause().stop().destroy();

        // The checks run only after the screen has been finished and destroyed.
        List<String> order = new ArrayList<String>();
        // Only the first four entries are compared. A hidden folder keeps its place and carries a
        // "(hidden)" mark.
        for (ViewConfig folder : FolderManager.folders.subList(0, 4)) {
            order.add(folder.getAccount() + (folder.isChecked() ? "" : "(hidden)"));
        }
        assertEquals(List.of("收件箱", "草稿箱(hidden)", "已删除", "已发送"), order);
        List<String> saved = new ArrayList<String>();
        for (Folders f : MailLauncherApplication.getInstance().daoSession.getFoldersDao().loadAll()) {
            saved.add(f.getName() + (f.getIsShow() ? "" : "(hidden)"));
        }
        // The stored rows must hold the same four folders, in the same order, with the same
        // visibility.
        assertEquals(order, saved.subList(0, 4));

        cn.evledex.maillauncher.webview.WebViewActivity mailbox =
                Robolectric.buildActivity(cn.evledex.maillauncher.webview.WebViewActivity.class).setup().get();
        ListView menu = mailbox.findViewById(R.id.lv_left_menu);
        // The hidden folder keeps its adapter position but its row is GONE, so menu positions
        // still match FolderManager.folders.
        View hidden = menu.getAdapter().getView(1, null, menu);
        assertEquals(View.GONE, hidden.findViewById(R.id.rlyt_left_menu_item).getVisibility());
        assertEquals("已发送", ((TextView) menu.getAdapter().getView(3, null, menu).findViewById(R.id.txt_folder_name))
                .getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndAnOptionalUpdateDownloadsAndInstalls() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
        about.findViewById(R.id.btn_check_update).performClick();
        // The check answers off the main thread, so the test polls for the dialog instead of
        // asserting at once.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("发现新版本（2.0）"));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button downloads the body, then starts an install intent with the
        // package-archive MIME type.
        Wait.until(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
        // Once the install has started, the pending-update flag reads -1 and no password is
        // stored.
        assertEquals(-1, UpdateUtils.getNeedUpdate());
        assertNull(UserUtils.getUserPassword());
    }

    @Test
    public void noUpdateOrAFailedCheckIsSaid() throws Exception {
        // A latest code of 1 equals the installed one, so the result is the up-to-date toast. The
        // same screen is then reused for the failure case.
        update.latestCode = 1;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btn_check_update).performClick();
        Wait.until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        update.failing = true;
        about.findViewById(R.id.btn_check_update).performClick();
        Wait.until(() -> "检查更新失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aForcedUpdateRetriesAfterATimeoutAndItsCancelClosesTheScreen() throws Exception {
        // A lowest code of 2 is above the installed code, which makes the update forced: the
        // prompt cannot be cancelled and has no negative button.
        update.lowestCode = 2;
        // One stall of 3000 ms against a 1000 ms timeout makes only the first download time out.
        // The retry from the ok button then finishes.
        update.stalls = 1;
        update.stallMillis = 3000;
        UpdateUtils.downloadTimeout = 1000;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btn_check_update).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(prompt).isCancelable());
        assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the progress dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog progress = ShadowDialog.getLatestDialog();
        TextView state = progress.findViewById(R.id.textversion);
        Wait.until(() -> "下载超时，请重试！".equals(state.getText().toString()));
        assertTrue(progress.findViewById(R.id.dialog_button_ok).isEnabled());
        progress.findViewById(R.id.dialog_button_ok).performClick();
        Wait.until(() -> "已下载完成！".equals(state.getText().toString()));

        // Re-arms one stall so the second download also times out, which is what enables its
        // cancel button.
        update.stalls = 1;
        AboutActivity cancelled = Robolectric.buildActivity(AboutActivity.class).setup().get();
        cancelled.findViewById(R.id.btn_check_update).performClick();
        // The identity check keeps the prompt left over from the first screen from being taken as
        // the new one.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != prompt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        Wait.until(() -> second.findViewById(R.id.dialog_button_cancel).isEnabled());
        second.findViewById(R.id.dialog_button_cancel).performClick();
        // Cancelling a forced update closes the screen.
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void thePushSwitchDecidesWhetherMessagesAreShown() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View pushSwitch = about.findViewById(R.id.sb_push_message);
        // The switch starts on. The first click turns the static flag off, so a message posts no
        // notification. The second click turns it back on and exactly one notification appears.
        pushSwitch.performClick();
        assertFalse(CustomerMessageBroadcastReceiver.enabled);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(message());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());

        pushSwitch.performClick();
        assertTrue(CustomerMessageBroadcastReceiver.enabled);
        app.sendBroadcast(message());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).size());
    }

    /** A normal message for the account bound to this app, as the push SDK hands it on. */
    private Intent message() {
        PnsMessageCtxProtocol protocol = new PnsMessageCtxProtocol();
        AOEMessage message = new AOEMessage().fromSource(protocol);
        message.setPushMode((byte) 2);
        message.setBind((byte) 1);
        // The package makes the broadcast explicit to this app's receivers.
        return new Intent("cn.evledex.pns.intent.MESSAGE").setPackage(app.getPackageName())
                .putExtra("cn.evledex.extra_message", message);
    }
}
