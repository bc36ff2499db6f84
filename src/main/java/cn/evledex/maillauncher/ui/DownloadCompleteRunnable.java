package cn.evledex.maillauncher.ui;

/**
 * Runs on the UI thread after a state-2 report. It disables both progress-dialog buttons, so
 * neither retry nor exit is possible, and shows a completion message.
 */
class DownloadCompleteRunnable implements Runnable {

	final UpdateDialogManager manager;
	
	DownloadCompleteRunnable(UpdateDialogManager manager){
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.okButton.setEnabled(false);
		manager.cancelButton.setEnabled(false);
		manager.versionText.setText("已下载完成！");
	}
}
