package cn.evledex.automail.autofill;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存服务端配置(五个开关和六个地址)并读出提醒开关
 */
public class AutoFillConfigManager {
    private static final String PREFS = "automailsdk_config";
    /**
     * The order must match the parameter order of saveAutoFillConfig, because loadConfig reads
     * these names by index.
     */
    private static final String[] SWITCHES = {"cmailAppOn", "email139AppOn", "qqEmailAppOn", "client163On", "gmailAppOn"};
    private static final String[] URLS = {"cmailUrl", "email139Url", "qqEmailUrl", "client163Url", "gmailUrl", "defaultUrl"};

    private static AutoFillConfigManager instance;

    public static synchronized AutoFillConfigManager getInstance() {
        if (instance == null) {
            instance = new AutoFillConfigManager();
        }
        return instance;
    }

    public void saveAutoFillConfig(Context context, boolean cmailAppOn, boolean email139AppOn, boolean qqEmailAppOn,
                                   boolean client163On, boolean gmailAppOn, String cmailUrl, String email139Url,
                                   String qqEmailUrl, String client163Url, String gmailUrl, String defaultUrl) {
        boolean[] switches = {cmailAppOn, email139AppOn, qqEmailAppOn, client163On, gmailAppOn};
        String[] urls = {cmailUrl, email139Url, qqEmailUrl, client163Url, gmailUrl, defaultUrl};
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Both loops run over the value arrays' lengths, so SWITCHES and URLS must hold at least
        // as many names as there are values.
        for (int i = 0; i < switches.length; i++) {
            editor.putBoolean(SWITCHES[i], switches[i]);
        }
        for (int i = 0; i < urls.length; i++) {
            editor.putString(URLS[i], urls[i]);
        }
        editor.commit();
    }

    /**
     * 服务端的通知开关(notice)和弹框开关(showDialog)在第四、第五个开关位置下发
     */
    public AutoFillConfig loadConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // This reads the keys named client163On and gmailAppOn, so reordering SWITCHES changes
        // which values feed the config. Unset keys read false, so both reminders stay off before
        // the first save.
        return new AutoFillConfig(prefs.getBoolean(SWITCHES[3], false), prefs.getBoolean(SWITCHES[4], false));
    }
}
