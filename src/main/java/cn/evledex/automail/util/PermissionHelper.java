package cn.evledex.automail.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 运行时权限:需要申请时发起申请并返回true
 */
public class PermissionHelper {
    /**
     * These codes tell the results apart in onRequestPermissionsResult, so they must differ.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1001;
    public static final int REQUEST_SEND_SMS = 1002;

    public static boolean requestReadPhoneStatePermission(Activity activity) {
        return request(activity, Manifest.permission.READ_PHONE_STATE, REQUEST_READ_PHONE_STATE);
    }

    public static boolean requestSendSmsPermission(Activity activity) {
        return request(activity, Manifest.permission.SEND_SMS, REQUEST_SEND_SMS);
    }

    /**
     * False means go ahead now: the platform is below 6.0 or the permission is already granted.
     * True means a request was sent and the caller waits for the result callback.
     */
    private static boolean request(Activity activity, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        activity.requestPermissions(new String[] {permission}, requestCode);
        return true;
    }
}
