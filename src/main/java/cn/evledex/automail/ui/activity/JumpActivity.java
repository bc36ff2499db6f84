/*
 * Short-lived trampoline screen. On creation it opens the accessibility settings if the auto-fill
 * service is not enabled. About 30 ms later it replaces the whole task with the guide screen in
 * retry mode (origin 2) and finishes itself.
 */
package cn.evledex.automail.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.evledex.automail.service.AutoFillService;

public class JumpActivity extends BaseActivity {
    /**
     * 检查自动填充的无障碍功能是否被关闭；如果被关闭，则请求打开
     */
    private void checkAccessibilityAndFill() {
        // Only opens the settings screen when the service is off; the guide is launched in either
        // case.
        if (!NativeMailActivationGuide.isAccessibilityServiceEnabled(getApplicationContext())) {
            AutoFillService.openAccessibilitySettings(getApplicationContext());
        }
    }

    final void launchGuide() {
        Intent intent = NativeMailActivationGuide.createRetryIntent(this);
        // CLEAR_TASK only takes effect together with NEW_TASK, so the guide becomes the root of a
        // fresh task and any activities left below are dropped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        checkAccessibilityAndFill();
        // The 30 ms delay lets onCreate return, and the settings request go out, before this
        // activity hands off and finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchGuide();
            }
        }, 30L);
    }
}
