package cn.evledex.maillauncher.ui;

import android.content.DialogInterface;

/**
 * Negative "later" button handler for the optional update alert; it only dismisses the dialog and
 * starts nothing.
 */
class DismissListener implements DialogInterface.OnClickListener{

	final UpdateDialogManager manager;

	DismissListener(UpdateDialogManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
