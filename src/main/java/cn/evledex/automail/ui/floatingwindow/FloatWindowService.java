package cn.evledex.automail.ui.floatingwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 配置过程中显示在邮件客户端之上的提示浮层
 */
public class FloatWindowService extends Service {
    private static final String EXTRA_MAIL_PACKAGE = "mailPkg";
    private TextView floatView;

    /**
     * Each call sends another start command. The service keeps only one overlay however often this
     * is called.
     */
    public static void showFloatWindow(Context context, String mailPkg) {
        Intent intent = new Intent(context, FloatWindowService.class);
        intent.putExtra(EXTRA_MAIL_PACKAGE, mailPkg);
        context.startService(intent);
    }

    public static void closeFloatWindow(Context context) {
        context.stopService(new Intent(context, FloatWindowService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands reuse the existing overlay instead of adding a second one.
        if (floatView == null) {
            floatView = new TextView(this);
            floatView.setText("正在为您自动配置邮箱，请勿操作");
            floatView.setTextColor(Color.WHITE);
            floatView.setBackgroundColor(0xCC000000);
            floatView.setPadding(24, 24, 24, 24);
            // TYPE_APPLICATION_OVERLAY is required from Android 8.0, and TYPE_PHONE is used before
            // that. NOT_FOCUSABLE and NOT_TOUCHABLE let keys and touches pass through to the mail
            // client underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            // The bar is anchored to the bottom edge and spans the full width.
            params.gravity = Gravity.BOTTOM;
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(floatView, params);
        }
        // Not restarted after the process is killed, so the overlay never comes back by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Covers a stop that comes before any start command. Clearing the field makes sure the
        // view is removed only once.
        if (floatView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(floatView);
            floatView = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
