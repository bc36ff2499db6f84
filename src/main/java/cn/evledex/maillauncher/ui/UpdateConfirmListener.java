package cn.evledex.maillauncher.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evledex.maillauncher.login.UpdateUtils;
import cn.evledex.maillauncher.utils.CustomerEventUtils;
import cn.evledex.maillauncher.utils.UserUtils;

import mail139.launcher.R;

/**
 * Positive-button handler for the update alert. For a forced update (need-update value 0) it
 * builds the progress dialog once. It then fills the manager's shared progressBar, versionText,
 * okButton and cancelButton fields, which the download runnables and ButtonClickListener use
 * later. For either update type it then clears the stored password and cookie config, resets the
 * first-run and scan-guide flags, starts the download with a new progress listener and dismisses
 * the alert.
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {

    final UpdateDialogManager manager;

    UpdateConfirmListener(UpdateDialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (UpdateUtils.getNeedUpdate() == 0) {
            // A second confirm finds the dialog already built, so it neither rebuilds nor shows it
            // again.
            if (manager.progressDialog == null) {

                //new a updating dialog
                manager.progressDialog = new Dialog(manager.context, R.style.appupdate_dialog_style);
                manager.progressDialog.setContentView(R.layout.appupdate_dialog);
                manager.progressBar = (ProgressBar) manager.progressDialog.findViewById(R.id.progress_bar);
                manager.versionText = (TextView) manager.progressDialog.findViewById(R.id.textversion);
                manager.okButton = (Button) manager.progressDialog.findViewById(R.id.dialog_button_ok);
                manager.cancelButton = (Button) manager.progressDialog.findViewById(R.id.dialog_button_cancel);
                // Both buttons share one listener, which tells them apart by view id.
                manager.okButton.setOnClickListener(manager.buttonListener);
                manager.cancelButton.setOnClickListener(manager.buttonListener);

                //dialog cannot be cancled by tapping exra space or pressing BACK
                manager.progressDialog.setCancelable(false);
                // The alert is closed before the progress dialog appears so the two are never on
                // screen together.
                if (dialog != null) {
                    dialog.dismiss();
                }
                manager.progressDialog.show();
            }
        }
        UserUtils.removePassword();
        UserUtils.removeMailUrlCookieConfig();
        UserUtils.saveIsFirstIn(true);
        UserUtils.saveIsSeeScanGuide2(false);
        // For an optional update no progress dialog exists, so onDownloadProgress drops every
        // report for this download.
        UpdateUtils.downloadUpdate(manager.context, UpdateUtils.getUrl(), UpdateUtils.getVersion(), manager.new DownloadProgressListener());

        // Dismissing here covers the optional path, where the block above did not run.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The update config is cleared once the download is done, so a retry after a timeout can
        // still read the URL and version.
        //这里添加统计
        CustomerEventUtils.onClickEvent(manager.context, "QLB_AccountUpdate");
    }
}
