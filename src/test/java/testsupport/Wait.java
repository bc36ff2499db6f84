package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while work on other threads (servers, SDK threads) comes back to it. */
public class Wait {
    public static void until(BooleanSupplier done) throws InterruptedException {
        // Fails after 15 seconds. Each pass runs what is queued on the main looper, then sleeps 20
        // ms so other threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
