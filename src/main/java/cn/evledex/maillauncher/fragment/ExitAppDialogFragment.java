package cn.evledex.maillauncher.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import mail139.launcher.R;

/**
 * 退出登录确认框
 */
public class ExitAppDialogFragment extends DialogFragment {

	/**
	 * Positive confirms leaving the login, negative cancels.
	 */
	public interface ExitCallback {
		void doPositiveClick();

		void doNegativeClick();
	}

	/**
	 * Must be set before a button is pressed; both buttons call it without a null check.
	 */
	private ExitCallback listener;

	public void setListener(ExitCallback listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.label_exit_tip)
				.setMessage(R.string.label_exit_content)
				.setPositiveButton(R.string.label_exit_true, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.doPositiveClick();
					}
				})
				.setNegativeButton(R.string.label_exit_cancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.doNegativeClick();
					}
				})
				.create();
	}
}
