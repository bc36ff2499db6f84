package cn.evledex.automail.autofill;

import android.content.Context;

/**
 * 邮箱自动填充是否在进行中:配置准备开始时打开,填充完成后关闭
 */
public class AutoFillInfoManager {
    private static final String PREFS = "automailsdk_autofill";
    private static AutoFillInfoManager instance;

    public static synchronized AutoFillInfoManager getInstance() {
        if (instance == null) {
            instance = new AutoFillInfoManager();
        }
        return instance;
    }

    public boolean isEmailAutoFill(Context context) {
        // Reads false when the flag was never set, so no fill happens until startPrepare sets it.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("emailAutoFill", false);
    }

    public void setEmailAutoFill(Context context, boolean autoFill) {
        // Committed synchronously, so the next read after clearing sees false and the form is not
        // filled twice.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("emailAutoFill", autoFill).commit();
    }
}
