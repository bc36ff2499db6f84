package cn.evledex.maillauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evledex.automail.ui.activity.TransparentActivity;
import cn.evledex.maillauncher.broadcastreceiver.ScreenStateBroadcastReceiver;
import cn.evledex.maillauncher.login.UpdateUtils;
import cn.evledex.maillauncher.utils.PackageUtils;
import cn.evledex.mygreendao.Folders;

@RunWith(RobolectricTestRunner.class)
public class MailLauncherApplicationTest {

    @Test
    public void processStartOpensTheFoldersDatabaseAndStartsTheSdks() {
        // Robolectric creates the manifest's application and runs onCreate before the test body,
        // so the startup work is already done here.
        MailLauncherApplication app = (MailLauncherApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.getDatabasePath("folders-db").exists());
        Folders inbox = new Folders(null, "收件箱", "13800138000", 2, 1, 1, true, 0);
        app.daoSession.getFoldersDao().insert(inbox);
        Folders stored = app.daoSession.getFoldersDao().loadAll().get(0);
        assertEquals("收件箱", stored.getName());
        assertEquals(Integer.valueOf(2), stored.getUnreadCount());

        assertEquals(PackageUtils.getInstance(app).getVersionCode() + "", UpdateUtils.getVersion());
        // After a first start the last update time reads "2011101", the same value a version
        // change resets it to below.
        assertEquals("2011101", UpdateUtils.getLastUpdateTime());
        assertEquals("1", app.getSharedPreferences("ownMoblieAgent_sys_config", Context.MODE_PRIVATE)
                .getString("UMC_INIT", null));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof ScreenStateBroadcastReceiver));
        assertEquals(TransparentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewVersionClearsTheStoredUpdateConfig() {
        MailLauncherApplication app = (MailLauncherApplication) RuntimeEnvironment.getApplication();
        UpdateUtils.setVersion("0");
        UpdateUtils.setLastUpdateTime("2016060");
        // onCreate is called again by hand. Version "0" differs from the installed code, so the
        // stored update time is reset.
        app.onCreate();
        assertEquals(PackageUtils.getInstance(app).getVersionCode() + "", UpdateUtils.getVersion());
        assertEquals("2011101", UpdateUtils.getLastUpdateTime());

        // The version now matches, so the time set before this start survives it.
        UpdateUtils.setLastUpdateTime("2016060");
        app.onCreate();
        assertEquals("2016060", UpdateUtils.getLastUpdateTime());
    }
}
