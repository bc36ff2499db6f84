package cn.evledex.maillauncher.activity;

import android.content.DialogInterface;

/**
 * With the flag set the button only closes the dialog, otherwise it closes the whole activity.
 */
class WebLoginActivityClosure2 implements DialogInterface.OnClickListener {
    final WebLoginActivity activity;
    final boolean isFalge;

    WebLoginActivityClosure2(WebLoginActivity activity, boolean z) {
        this.activity = activity;
        this.isFalge = z;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (this.isFalge) {
            this.activity.dismissDialog();
        } else {
            this.activity.finish();
        }
    }
}
