/*
 * Listener given to the online-configuration SDK by the application's onCreate. It only logs each
 * received JSON object under the MMSDK tag and never uses the application reference it holds.
 */
package cn.evledex.maillauncher;

import android.util.Log;

import com.chinaMobile.MMOnlineConfigureListener;

import org.json.JSONObject;

class MailLauncherConfigListener implements MMOnlineConfigureListener {
    final MailLauncherApplication application;

    MailLauncherConfigListener(MailLauncherApplication mailLauncherApplication) {
        application = mailLauncherApplication;
    }

    @Override
    public void onDataReceive(JSONObject jsonobject) {
        Log.i("MMSDK", "MMSDK MMOnlineConfigureListener onDataReceive=" + jsonobject);
    }
}
