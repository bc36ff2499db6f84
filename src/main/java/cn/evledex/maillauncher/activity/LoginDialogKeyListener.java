package cn.evledex.maillauncher.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * Swallows the Back key on the login dialog so it can't be dismissed; a toast shows only
 * while the progress dialog is up.
 */
class LoginDialogKeyListener implements DialogInterface.OnKeyListener {

    final MainActivity activity;

    LoginDialogKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Keys other than Back return false, so the dialog handles them as usual.
        boolean ret = false;
        // The key action is not checked, so the down and the up event of one press both pass here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                Toast.makeText(this.activity, "\u6B63\u5728\u767B\u5F55\u4E2D\uFF0C\u8BF7\u7A0D\u540E...", Toast.LENGTH_SHORT).show();
            }
            // Returning true consumes the key even when no toast was shown.
            ret = true;
        }
        return ret;
    }
}
