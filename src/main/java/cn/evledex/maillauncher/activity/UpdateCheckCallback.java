/*
 * Passes update-check results to the about screen's handler. A failure posts one message code;
 * success posts one of two other codes, depending on whether getNeedUpdate returns -1.
 */
package cn.evledex.maillauncher.activity;

import cn.evledex.maillauncher.login.UpdateUtils;

class UpdateCheckCallback implements UpdateUtils.UpdateCallback {
    final AboutActivity activity;

    UpdateCheckCallback(AboutActivity aboutActivity) {
        activity = aboutActivity;
    }

    @Override
    public void fail() {
        activity.mHandler.sendEmptyMessage(131080);
    }

    @Override
    public void update() {
        if (-1 != UpdateUtils.getNeedUpdate()) {
            activity.mHandler.sendEmptyMessage(131079);
        } else {
            activity.mHandler.sendEmptyMessage(131078);
        }
    }
}
