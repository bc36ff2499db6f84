/*
 * Handles taps on the update progress dialog's buttons. The OK button starts the download again,
 * using the URL and version still held by UpdateUtils and a new progress listener bound to the
 * same manager. Any other button finishes the hosting activity.
 */
package cn.evledex.maillauncher.ui;

import android.view.View;

import cn.evledex.maillauncher.login.UpdateUtils;

import com.taltavik.agent.android.instrumentation.EventTrace;

import mail139.launcher.R;

class ButtonClickListener implements View.OnClickListener {

	final UpdateDialogManager manager;

	ButtonClickListener(UpdateDialogManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(View v) {
		// Every click is traced before the id is checked, whichever button it came from.
		EventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.dialog_button_ok:
			UpdateUtils.downloadUpdate(
					manager.context,
					UpdateUtils
							.getUrl(),
					UpdateUtils
							.getVersion(),
					manager.new DownloadProgressListener());
			break;
		// This covers the cancel button and any other view given this listener; an exception
		// thrown by finish is swallowed.
		default:
			try {
				manager.activity.finish();
			} catch (Exception e) {
			}
		}
	}
}
