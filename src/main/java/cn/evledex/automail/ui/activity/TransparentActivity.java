package cn.evledex.automail.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.evledex.automail.account.AccountManager;
import cn.evledex.automail.autofill.AccountPrefs;
import cn.evledex.automail.util.PermissionHelper;
import cn.evledex.automail.util.TelephonyHelper;

/**
 * 无界面:申请读取电话状态权限,保存IMSI并请求配置后关闭
 */
public class TransparentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True means a permission dialog is showing and the result comes to
        // onRequestPermissionsResult. False means the permission is already granted, or the
        // platform needs no runtime grant, so the IMSI is read right away.
        if (!PermissionHelper.requestReadPhoneStatePermission(this)) {
            saveImsiAndFinish();
        }
    }

    private void saveImsiAndFinish() {
        String imsi = TelephonyHelper.getInstance(this).getSubscriberId();
        // With no SIM the IMSI is empty. Nothing is saved or requested, and the screen just
        // closes.
        if (!TextUtils.isEmpty(imsi)) {
            AccountPrefs.getInstance().saveImsi(this, imsi);
            // The stored account fields are cleared before configuration is requested for the new
            // IMSI.
            AccountPrefs.getInstance().saveAccountInfo(this, "", "", "");
            AccountManager.getInstance().requestConfig(getApplicationContext());
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionHelper.REQUEST_READ_PHONE_STATE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveImsiAndFinish();
        } else {
            // A denial, another request code, or an empty result from a cancelled dialog closes
            // the screen without reading the IMSI.
            finish();
        }
    }
}
