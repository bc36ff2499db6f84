package cn.evledex.pns.registration;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.evledex.pns.data.PNSApp;

/**
 * 已绑定应用列表,以PNSApp的JSON保存
 */
public class AppRegistry {

    private static AppRegistry instance = null;
    private final SharedPreferences prefs;

    private AppRegistry(Context context) {
        prefs = context.getSharedPreferences("pns_apps", Context.MODE_PRIVATE);
    }

    public static synchronized AppRegistry getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the singleton holds no Activity.
            instance = new AppRegistry(context.getApplicationContext());
        }
        return instance;
    }

    private JSONArray load() {
        try {
            // An unset key reads as an empty list; unparsable JSON also yields an empty list, so
            // the next add writes only the new record.
            return new JSONArray(prefs.getString("apps", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * 同一应用(appId和包名相同)的旧记录被替换
     */
    public synchronized void add(PNSApp app) {
        JSONArray apps = load();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            PNSApp old = new PNSApp(apps.optJSONObject(i));
            // String.valueOf turns a null field into "null" so equals can't throw; a record is
            // kept unless both appId and package name match.
            if (!(String.valueOf(old.getAppId()).equals(app.getAppId())
                    && String.valueOf(old.getPkgName()).equals(app.getPkgName()))) {
                kept.put(apps.optJSONObject(i));
            }
        }
        try {
            // The new record goes last, so re-adding an app moves it to the end.
            kept.put(new JSONObject(app.toJsonString()));
        } catch (JSONException e) {
            Logger.error("AppRegistry", "add app failed", e);
        }
        // commit writes synchronously, so the list is stored before the method returns.
        prefs.edit().putString("apps", kept.toString()).commit();
    }

    /**
     * 查找绑定了该appId且用户列表含uid的应用包名,没有时返回null
     */
    public synchronized String findPackageName(String appId, String uid) {
        JSONArray apps = load();
        for (int i = 0; i < apps.length(); i++) {
            PNSApp app = new PNSApp(apps.optJSONObject(i));
            // A null uid never matches.
            if (String.valueOf(appId).equals(app.getAppId()) && uid != null
                    && ("," + app.getUid()).contains("," + uid + ",")) {
                return app.getPkgName();
            }
        }
        return null;
    }
}
