package cn.evledex.maillauncher.ui;

/**
 * Runs on the UI thread after a state-1 report. It re-enables both buttons so the user can retry
 * with OK or exit with cancel, and shows a timeout message.
 */
class DownloadTimeoutRunnable implements Runnable {
	final UpdateDialogManager manager;
	DownloadTimeoutRunnable(UpdateDialogManager manager){
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.okButton.setEnabled(true);
		manager.cancelButton.setEnabled(true);
		manager.versionText.setText("下载超时，请重试！");
	}
}
