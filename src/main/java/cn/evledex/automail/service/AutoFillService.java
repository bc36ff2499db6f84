package cn.evledex.automail.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.evledex.automail.account.AccountManager;
import cn.evledex.automail.autofill.AccountPrefs;
import cn.evledex.automail.autofill.AutoFillInfoManager;
import cn.evledex.automail.logging.AppLogger;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;
import cn.evledex.automail.util.MailAppHelper;

/**
 * 辅助功能服务:在系统邮件客户端的添加账户界面填入139邮箱地址和密码
 */
public class AutoFillService extends AccessibilityService {
    private static final String TAG = "AutoFillService";
    /** 已填入账号,等待客户端离开填写界面 */
    private boolean filled = false;

    public static void openAccessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 开始配置:允许对邮件客户端自动填充
     */
    public static void startPrepare(Context context) {
        AutoFillInfoManager.getInstance().setEmailAutoFill(context, true);
    }

    /**
     * 配置已更新:通知使用本SDK的其他应用同步提醒设置
     */
    public static void startSettingService(Context context) {
        try {
            JSONObject settings = new JSONObject();
            settings.put("notify", AccountPrefs.getInstance().isNotifyEnabled(context));
            settings.put("pushRate", AccountPrefs.getInstance().getPushRate(context));
            // Receivers must match this action string exactly as written.
            Intent intent = new Intent("cn.evledex.atuomail.action.SETTING");
            intent.putExtra("Data", settings.toString());
            // Sent so receivers can tell which app sent the settings.
            intent.putExtra("PackageName", context.getPackageName());
            context.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        CharSequence pkg = event.getPackageName();
        // Events from every other app are ignored; the mail package is looked up again on each
        // event.
        if (pkg == null || !pkg.toString().equals(MailAppHelper.findMailPackage(this))) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        List<AccessibilityNodeInfo> fields = new ArrayList<AccessibilityNodeInfo>();
        // Editable fields are collected in tree order; the first is filled with the address and
        // the second with the password.
        collectEditable(root, fields);
        if (AutoFillInfoManager.getInstance().isEmailAutoFill(this) && fields.size() >= 2) {
            String password = AccountManager.getInstance().getEncryptedPwd(this);
            // If no password is stored, nothing is filled and the flag stays set, so a later event
            // can still fill.
            if (!TextUtils.isEmpty(password)) {
                setText(fields.get(0), AccountManager.getInstance().getEmailAddress(this));
                setText(fields.get(1), password);
                // The flag is cleared right after filling so that later events on the same screen
                // do not fill again.
                AutoFillInfoManager.getInstance().setEmailAutoFill(this, false);
                filled = true;
                FloatWindowService.closeFloatWindow(this);
                AccountManager.getInstance().uploadLogInfo(this, 14);
            }
        } else if (filled && fields.isEmpty() && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // 客户端已离开填写界面,账号配置完成
            filled = false;
            AccountPrefs.getInstance().setAccountBound(this, true);
            AccountManager.getInstance().uploadLogInfo(this, 15);
        }
    }

    private static void collectEditable(AccessibilityNodeInfo node, List<AccessibilityNodeInfo> fields) {
        if (node == null) {
            return;
        }
        if (node.isEditable()) {
            fields.add(node);
        }
        // Walks the whole window tree recursively.
        for (int i = 0; i < node.getChildCount(); i++) {
            collectEditable(node.getChild(i), fields);
        }
    }

    private static void setText(AccessibilityNodeInfo field, String text) {
        Bundle arguments = new Bundle();
        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
        // ACTION_SET_TEXT needs API level 21 or higher.
        field.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
    }

    @Override
    public void onInterrupt() {
        AppLogger.logInfo(TAG, "onInterrupt");
    }
}
