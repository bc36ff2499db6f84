package cn.evledex.automail.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.evledex.automail.account.AccountManager;

/**
 * 一键配置邮箱的弹框:确认进入引导页,取消关闭
 */
public class AlertActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every way out of the dialog ends the activity. Confirm finishes it through
        // OpenGuideRunnable, and both the cancel button and back or outside-tap cancel call
        // finish, so the activity never stays up without its dialog.
        new AlertDialog.Builder(this)
                .setTitle("中国移动邮箱配置")
                .setMessage("中国移动将自动为您配置139邮箱，系统通过短信验证，但不会产生额外费用。")
                .setPositiveButton("手机号配置邮箱", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posted to the main handler, so the guide opens after this click callback
                        // has returned.
                        handler.post(new OpenGuideRunnable(AlertActivity.this));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Code 7 is reported on every destroy, whichever way the dialog was closed.
        AccountManager.getInstance().uploadLogInfo(this, 7);
    }
}
