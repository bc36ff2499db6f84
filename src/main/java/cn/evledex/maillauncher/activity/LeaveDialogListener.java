/*
 * Dialog button handler whose action is fixed at construction: with stayOnPage true it dismisses
 * the activity's dialog, otherwise it finishes the activity; the pressed button index is ignored.
 */
package cn.evledex.maillauncher.activity;

import android.content.DialogInterface;

class LeaveDialogListener implements DialogInterface.OnClickListener {
    final WebLoginActivity activity;
    final boolean stayOnPage;

    LeaveDialogListener(WebLoginActivity activity, boolean stayOnPage) {
        this.activity = activity;
        this.stayOnPage = stayOnPage;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (this.stayOnPage) {
            this.activity.dismissDialog();
        } else {
            this.activity.finish();
        }
    }
}
