/*
 * Modal, non-cancelable progress dialog with a custom title line, centered and three quarters of
 * the screen wide. The constructor inflates the progress layout before calling setTitle, because
 * the overridden setTitle writes into a TextView from that layout. The context must be an
 * Activity, since it is cast to read the display width.
 */
package cn.evledex.maillauncher.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import mail139.launcher.R;

/**
 * 
 * 打开进度条对话框
 * 
 */
public class LoadingDialog extends Dialog {

	private TextView titleView;
	private String title;

	private View contentView;
	private Activity activity;
	private int layoutRes;

	public LoadingDialog(Context context, String title) {

		super(context, R.style.dialogCustomer);

		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.title = title;
		layoutRes = R.layout.view_progress;
		contentView = LayoutInflater.from(context).inflate(layoutRes, null);
		setContentView(contentView);
		setTitle(this.title);
		activity = (Activity) context;
		setCancelable(false);

		applyWindowLayout();
	}

	@SuppressWarnings("deprecation")
	private void applyWindowLayout() {

		Window window = getWindow();
		window.getAttributes();
		window.setGravity(Gravity.CENTER);

		Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
		// For example, a 1080-pixel-wide display gives a dialog 810 pixels wide.
		p.width = (int) (d.getWidth() * 0.75); // 宽度为屏幕宽度的0.75
		window.setAttributes(p);
	}

	@Override
	public void setTitle(CharSequence title) {
		// The title view is looked up again on every call, which only needs contentView to be set
		// already.
		titleView = (TextView) contentView.findViewById(R.id.txt_title);
		titleView.setText(title);

	}

}
