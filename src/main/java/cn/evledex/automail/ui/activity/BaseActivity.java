package cn.evledex.automail.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * SDK界面的基类:主线程Handler
 */
public class BaseActivity extends Activity {
    /**
     * Tied to the main looper, so anything posted to it runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
}
