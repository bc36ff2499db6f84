package cn.evledex.maillauncher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evledex.fmk.appupdate.DownloadListener;
import cn.evledex.maillauncher.login.UpdateUtils;

import mail139.launcher.R;

/**
 * Shows the update prompt and tracks the download that follows. showUpdatePrompt reads the update
 * type, version and change log from UpdateUtils and opens an alert through showAlert. The alert's
 * positive button goes to UpdateConfirmListener, which builds the progress dialog and starts the
 * download. DownloadProgressListener records each report's state and passes it to
 * onDownloadProgress, which sets the bar and posts a runnable to the UI thread to update the
 * buttons and text. The public view fields are shared with those listener and runnable classes,
 * and the context given to create must be an Activity.
 */
public class UpdateDialogManager {

	public Dialog progressDialog;
	public ProgressBar progressBar;
	public TextView versionText;
	public Button okButton;
	public Button cancelButton;
	public int downloadState = -1;	//下载状态 0-下载中  1-超时  2-完成
	
	AlertDialog alertDialog;
	Activity activity;
	Context context;

	DialogInterface.OnClickListener confirmListener = new UpdateConfirmListener(this);
	
	View.OnClickListener buttonListener = new ButtonClickListener(this);

	private UpdateDialogManager(Context context) {
		this.context = context;
		this.activity = (Activity) context;
	}

	public static final UpdateDialogManager create(Context context) {
		return new UpdateDialogManager(context);
	}

	private void showAlert(int type,
			DialogInterface.OnClickListener confirmListener,
			String title, String message,
			String btnPositive) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Type 0 (forced) gets only the positive button and is made non-cancelable, so back and
		// outside taps cannot close it. Any other type also gets a "later" button that only
		// dismisses.
		if (type == 0) {
			builder.setTitle(title).setMessage(message)
					.setPositiveButton(btnPositive, confirmListener);
		} else {
			builder.setTitle(title)
					.setMessage(message)
					.setNegativeButton(
							R.string.setting_later,
							new DismissListener(this))
					.setPositiveButton(btnPositive, confirmListener);
		}
		alertDialog = builder.create();
		if (type == 0) {
			alertDialog.setCancelable(false);
		}
		alertDialog.show();
	}

	public void onDownloadProgress(int state, int progress) {
		if (progressDialog != null) {

			// The bar is set on the reporting thread, while the button and text changes go through
			// runOnUiThread. States other than 0, 1 and 2 are ignored, and a timeout leaves the
			// bar where it was.
			switch (state) {
			case 0:
				progressBar.setProgress(progress);
				activity.runOnUiThread(new DownloadingRunnable(this));
				break;
			case 1:
				activity.runOnUiThread(new DownloadTimeoutRunnable(this));
				break;
			case 2:
				progressBar.setProgress(progress);
				activity.runOnUiThread(new DownloadCompleteRunnable(this));
				break;
			}
		}
	}

	public boolean isDownloading(){
		// True from the moment a progress dialog exists until a state-2 report arrives, so it is
		// still true after a timeout or before any report (state -1).
		return progressDialog != null && downloadState != 2;
	}
	
	/**
	 * 显示更新提示
	 */
	public void showUpdatePrompt() {

		int updateType = UpdateUtils.getNeedUpdate();
		String versionInfo = "发现新版本（" + UpdateUtils.getVersion() + "）\n";
		String logInfo = "\n" + UpdateUtils.getLog();
		String title = activity.getString(R.string.label_update_tip);
		// Type 0 adds a warning line to the message; every other value is treated as optional.
		if (updateType == 0) {
			// 强制更新
			showAlert(updateType, confirmListener,
					title, versionInfo + logInfo + "\n"
							+ "本次更新为强制更新，建议现在升级，否则将导致客户端无法正常使用", "现在升级");
		} else {
			// 非强制更新
			showAlert(updateType, confirmListener,
					title, versionInfo + logInfo, "现在升级");
		}
	}
	

	// 此为下载监听
	class DownloadProgressListener extends DownloadListener {
		@Override
		public void onProgress(int state, int progress) {
			// The state is stored before forwarding, so isDownloading reflects this report even
			// while its runnable is still queued.
			downloadState = state;
			onDownloadProgress(state, progress);
			Log.i("down1", "progress====" + progress);
		}
	}

}
