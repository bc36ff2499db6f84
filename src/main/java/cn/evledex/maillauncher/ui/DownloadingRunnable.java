package cn.evledex.maillauncher.ui;

/**
 * Runs on the UI thread for each state-0 report. It keeps both buttons disabled while bytes arrive
 * and shows a please-wait message.
 */
class DownloadingRunnable implements Runnable {

    final UpdateDialogManager manager;

    DownloadingRunnable(UpdateDialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.okButton.setEnabled(false);
        manager.cancelButton.setEnabled(false);
        manager.versionText.setText("下载中,请耐心等待...");
    }
}
