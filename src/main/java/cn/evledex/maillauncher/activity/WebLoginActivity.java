package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evledex.maillauncher.callback.ResultCallback;
import cn.evledex.maillauncher.login.LoginHelper;
import mail139.launcher.R;

/**
 * 网页登录:取得登录地址后在网页中登录;EXTRA_WITH_CODE为短信验证码登录页
 */
public class WebLoginActivity extends Activity {
	/**
	 * True opens the SMS-code login page; a missing extra or false opens password login.
	 */
	public static final String EXTRA_WITH_CODE = "withCode";

	private WebView webView;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_login);
		findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));
		webView = (WebView) findViewById(R.id.wv_login);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		// Both results are posted to the UI thread, because the WebView and dialogs may only be
		// used there.
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onSuccess(final String loginUrl) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(loginUrl);
					}
				});
			}

			@Override
			public void onError(String result, final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showError(msg);
					}
				});
			}
		};
		if (getIntent().getBooleanExtra(EXTRA_WITH_CODE, false)) {
			LoginHelper.startLoginWithCode(callback);
		} else {
			LoginHelper.startLogin(callback);
		}
	}

	/**
	 * 取登录地址失败:可留在本页或返回
	 */
	private void showError(String msg) {
		// The address can arrive after the page has started closing; the error is then dropped
		// instead of showing a dialog.
		if (isFinishing()) {
			return;
		}
		dialog = new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton("返回", new LeaveDialogListener(this, false))
				.setNegativeButton("留在本页", new LeaveDialogListener(this, true))
				.create();
		dialog.show();
	}

	/**
	 * Does nothing if no error dialog has been created.
	 */
	void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
