package cn.evledex.maillauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evledex.maillauncher.utils.UserUtils;
import mail139.launcher.R;
import standin.AdServerStandIn;
import standin.StandIns;
import testsupport.Wait;

/**
 * Covers the splash screen with and without an ad, and the one-time guide.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private Application app;
    private AdServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIns.ad();
        // Drains starts made before the test, so nextScreen sees only starts the test causes.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the application's own start (the activation SDK's IMSI screen)
        }
    }

    /**
     * Returns the class name of the next started screen, or null if none was started.
     */
    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theSplashShowsTheAdWhoseTapOpensTheLinkAndCounts() throws Exception {
        server.link = "http://127.0.0.1:18080/ad/landing";
        server.image = "http://127.0.0.1:18080/ad/img";
        server.picture = android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);
        AdActivity splash = Robolectric.buildActivity(AdActivity.class).setup().get();
        ImageView ad = splash.findViewById(R.id.img_ad);
        // Once the ad has loaded, the default picture is hidden and the ad becomes tappable. Its
        // drawable can arrive later, so it is waited for separately.
        Wait.until(() -> splash.findViewById(R.id.img_mail).getVisibility() == View.GONE && ad.hasOnClickListeners());
        Wait.until(() -> ad.getDrawable() != null);

        ad.performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.link, browser.getDataString());
        assertTrue(MobileAgent.events.contains("QLB_ad"));
        Wait.until(() -> server.clicks.contains(server.link));
        // With the ad shown, the label reads only "跳过" and carries no countdown.
        assertEquals("跳过", ((TextView) splash.findViewById(R.id.txt_time)).getText().toString());

        // Even after 5 s the splash stays open, so leaving takes a tap on skip. The guide comes
        // next because the first-run flag is still set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(splash.isFinishing());
        splash.findViewById(R.id.txt_time).performClick();
        assertEquals(GuideActivity.class.getName(), nextScreen());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutAnAdTheDefaultPictureStaysAndTheCountdownLeadsOn() throws Exception {
        // A 500 response means no ad. Clearing the first-run flag sends the countdown to the login
        // screen instead of the guide.
        server.failure = 500;
        UserUtils.saveIsFirstIn(false);
        AdActivity splash = Robolectric.buildActivity(AdActivity.class).setup().get();
        // Gives the failing ad request time to come back before the clock is advanced.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.img_mail).getVisibility());
        // One second in, the label reads 2 s, so 3 more seconds finish the countdown.
        assertEquals("2秒 跳过", ((TextView) splash.findViewById(R.id.txt_time)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void theGuideIsShownOnceAndItsButtonOpensTheLogin() {
        assertTrue(UserUtils.getIsFristIn());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // The guide has two pages, and opening it clears the first-run flag. The start button sits
        // on the second page, index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertFalse(UserUtils.getIsFristIn());

        pager.setCurrentItem(1);
        View start = guide.findViewById(R.id.btn_start);
        assertNotNull(start);
        start.performClick();
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertTrue(guide.isFinishing());
    }
}
