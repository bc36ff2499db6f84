package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.maillauncher.login.AuthCodeSender;
import cn.evledex.maillauncher.login.CaptchaFetcher;
import cn.evledex.maillauncher.login.LoginDispatcher;
import cn.evledex.maillauncher.login.LoginHelper;
import cn.evledex.maillauncher.login.LoginManager;
import cn.evledex.maillauncher.ui.LoadingDialog;
import cn.evledex.maillauncher.utils.CountDownTimerUtils;
import cn.evledex.maillauncher.utils.NotificationUtil;
import cn.evledex.maillauncher.utils.StringUtil;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.pns.sdk.PushManager;
import mail139.launcher.R;

/**
 * 登录页:账号密码(PWD)、短信验证码(SMSPWD)和本机号码一键登录(UMC);需要时带图片验证码
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/** 登录成功后的邮箱cookie,邮箱页读取 */
	public static String loginCookie;
	/**
	 * These values are saved as the login way and compared with equals, so changing them stops
	 * stored auto-login settings from matching.
	 */
	static final String LOGIN_PWD = "PWD";
	static final String LOGIN_SMS = "SMSPWD";
	static final String LOGIN_UMC = "UMC";

	public Handler handler;
	/**
	 * The handler reads this when a message arrives, not when the login starts.
	 */
	String loginType = LOGIN_PWD;
	Dialog progressDialog;
	LoginDispatcher mLoginUtilDisp;
	String phoneNumberAccount;
	String smsCode;
	String account;
	String password;
	CountDownTimerUtils mCountDownTimer;
	CountDownTimerUtils.CountDownTimerListener mCountDownTimerListener;
	boolean isAutoLogin;
	String accountAgentid;
	String smsAgentId;
	Bitmap accountVerifyPic;
	Bitmap smsVerifyPic;
	/**
	 * When true, login also sends the agent id and the typed captcha. hideAllVerifyPic clears both
	 * flags.
	 */
	boolean accountLoginWithVerifycode;
	boolean smsLoginWithVerifycode;
	Button getSmsCode;

	private View pwdPanel;
	private View smsPanel;
	private EditText accountEdit;
	private EditText passwordEdit;
	private EditText phoneEdit;
	private EditText smsCodeEdit;
	private View accountVerifyLayout;
	private View smsVerifyLayout;
	private ImageView accountVerifyImage;
	private ImageView smsVerifyImage;
	private EditText accountVerifyEdit;
	private EditText smsVerifyEdit;
	private TextView errorText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Created on the main thread, so it binds to that looper. Callbacks from other threads
		// post to it instead of touching views.
		handler = new LoginHandler(this);
		mLoginUtilDisp = new LoginDispatcher(this);
		mCountDownTimerListener = new SmsCountDownListener(this);
		progressDialog = new LoadingDialog(this, "正在登录...");
		// Back is swallowed, so a running login can't be cancelled by closing the dialog.
		progressDialog.setOnKeyListener(new LoginDialogKeyListener(this));

		pwdPanel = findViewById(R.id.layout_pwd);
		smsPanel = findViewById(R.id.layout_sms);
		accountEdit = (EditText) findViewById(R.id.et_account);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		smsCodeEdit = (EditText) findViewById(R.id.et_sms_code);
		accountVerifyLayout = findViewById(R.id.layout_account_verify);
		smsVerifyLayout = findViewById(R.id.layout_sms_verify);
		accountVerifyImage = (ImageView) findViewById(R.id.iv_account_verify);
		smsVerifyImage = (ImageView) findViewById(R.id.iv_sms_verify);
		accountVerifyEdit = (EditText) findViewById(R.id.et_account_verify);
		smsVerifyEdit = (EditText) findViewById(R.id.et_sms_verify);
		errorText = (TextView) findViewById(R.id.txt_error);
		getSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
		for (int id : new int[] {R.id.tab_pwd, R.id.tab_sms, R.id.btn_get_sms_code, R.id.btn_login,
				R.id.btn_umc_login, R.id.iv_account_verify, R.id.iv_sms_verify}) {
			findViewById(id).setOnClickListener(this);
		}

		// Saved account and phone fill the fields before any auto-login starts.
		accountEdit.setText(UserUtils.getUserAccount());
		phoneEdit.setText(UserUtils.getPhoneAccount());
		isAutoLogin = UserUtils.getIsAutoLogin();
		String way = UserUtils.getAccoutLoginWay();
		// UMC auto-login comes first, then account and password only if a password is saved. An
		// SMS way, auto or not, only opens the SMS tab.
		if (isAutoLogin && LOGIN_UMC.equals(way)) {
			loginType = LOGIN_UMC;
			new LoginManager(handler, this).umcAutoLogin();
		} else if (isAutoLogin && LOGIN_PWD.equals(way) && !StringUtil.isNullOrEmpty(UserUtils.getUserPassword())) {
			// Copied into fields because the first-step success message passes them on to
			// loginSuccess.
			account = UserUtils.getUserAccount();
			password = UserUtils.getUserPassword();
			handler.sendEmptyMessage(65537);
			LoginHelper.create(new LoginResultCallback(this)).loginWithSavedAccount();
		} else if (LOGIN_SMS.equals(way)) {
			switchLoginType(LOGIN_SMS);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tab_pwd) {
			switchLoginType(LOGIN_PWD);
		} else if (id == R.id.tab_sms) {
			switchLoginType(LOGIN_SMS);
		} else if (id == R.id.btn_get_sms_code) {
			sendSmsCode();
		} else if (id == R.id.btn_login) {
			login();
		} else if (id == R.id.btn_umc_login) {
			loginType = LOGIN_UMC;
			new LoginManager(handler, this).umcAutoLogin();
		} else if (id == R.id.iv_account_verify) {
			getVerifyCode(LOGIN_PWD);
		} else if (id == R.id.iv_sms_verify) {
			getVerifyCode(LOGIN_SMS);
		}
	}

	private void switchLoginType(String type) {
		loginType = type;
		// Any type other than SMSPWD, including UMC, shows the password panel.
		View shown = LOGIN_SMS.equals(type) ? smsPanel : pwdPanel;
		pwdPanel.setVisibility(shown == pwdPanel ? View.VISIBLE : View.GONE);
		smsPanel.setVisibility(shown == smsPanel ? View.VISIBLE : View.GONE);
		errorText.setText("");
		// Starting from alpha 0 makes every switch a 200 ms fade-in.
		shown.setAlpha(0f);
		shown.animate().alpha(1f).setDuration(200).setListener(new FadeInListener(this));
	}

	private void sendSmsCode() {
		String phone = phoneEdit.getText().toString().trim();
		// Only the length is checked, so any 11 characters pass, digits or not.
		if (phone.length() != 11) {
			showErrorMsg(getString(R.string.cx_top_sms_error));
			return;
		}
		AuthCodeSender sender = AuthCodeSender.create(new SmsCodeCallback(this));
		sender.setLoginName(phone);
		sender.start();
		// The countdown starts as soon as the request is made, not when it succeeds, so a failed
		// send still locks the button for 60 seconds.
		handler.sendEmptyMessage(131078);
	}

	private void login() {
		LoginHelper helper = LoginHelper.create(new LoginResultCallback(this));
		if (LOGIN_SMS.equals(loginType)) {
			// Kept in fields because the first-step success message reads them again.
			phoneNumberAccount = phoneEdit.getText().toString().trim();
			smsCode = smsCodeEdit.getText().toString().trim();
			if (phoneNumberAccount.length() == 0 || smsCode.length() == 0) {
				showErrorMsg("请输入手机号码和短信验证码");
				return;
			}
			handler.sendEmptyMessage(65537);
			if (smsLoginWithVerifycode) {
				helper.loginWithVerifyCode(phoneNumberAccount, smsAgentId, smsVerifyEdit.getText().toString().trim(), smsCode);
			} else {
				helper.login(phoneNumberAccount, smsCode);
			}
		} else {
			// Any non-SMS login, including one after a UMC attempt, is treated as account and
			// password.
			loginType = LOGIN_PWD;
			account = accountEdit.getText().toString().trim();
			// The password is not trimmed, so leading and trailing spaces count.
			password = passwordEdit.getText().toString();
			if (account.length() == 0 || password.length() == 0) {
				showErrorMsg("请输入账号和密码");
				return;
			}
			handler.sendEmptyMessage(65537);
			if (accountLoginWithVerifycode) {
				helper.loginWithVerifyCode(account, accountAgentid, accountVerifyEdit.getText().toString().trim(), password);
			} else {
				helper.login(account, password);
			}
		}
	}

	/**
	 * Guarded so that repeated show messages open the dialog only once.
	 */
	void showLoginProgressDialog() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	void dismissLoginProgressDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 需要图片验证码的错误码
	 */
	boolean isNeedVerifyCode(String statusCode) {
		// Status codes listed in LoginHelper.errorCodes send the error down the captcha path.
		return LoginHelper.errorCodes.contains(statusCode);
	}

	/**
	 * Any way other than SMSPWD shows the account captcha layout.
	 */
	void showVerifyPic(String way) {
		(LOGIN_SMS.equals(way) ? smsVerifyLayout : accountVerifyLayout).setVisibility(View.VISIBLE);
	}

	void hideAllVerifyPic() {
		accountVerifyLayout.setVisibility(View.GONE);
		smsVerifyLayout.setVisibility(View.GONE);
		accountLoginWithVerifycode = false;
		smsLoginWithVerifycode = false;
	}

	void getVerifyCode(String way) {
		CaptchaFetcher.create(new CaptchaResultCallback(this, way)).start();
	}

	void refreshVerifycode() {
		if (accountVerifyPic != null) {
			accountVerifyImage.setImageBitmap(accountVerifyPic);
		}
		if (smsVerifyPic != null) {
			smsVerifyImage.setImageBitmap(smsVerifyPic);
		}
	}

	void setToDefault() {
		accountVerifyImage.setImageResource(R.drawable.verify_code_default);
		smsVerifyImage.setImageResource(R.drawable.verify_code_default);
	}

	void showLoginError(Message msg) {
		// Falls back to the generic login failure string when the message has no text.
		showErrorMsg(msg.obj != null ? msg.obj.toString() : getString(R.string.login_fail));
	}

	void showErrorMsg(String errorMsg) {
		errorText.setText(errorMsg);
	}

	/**
	 * 记住这次登录:账号(及账号密码方式的密码)、方式、自动登录和登录时间
	 */
	void saveLoginSuccessInfo() {
		// For SMS login the phone number is the user. Otherwise it is the account, and only in
		// that case is a password saved.
		String user = LOGIN_SMS.equals(loginType) ? phoneNumberAccount : account;
		if (LOGIN_SMS.equals(loginType)) {
			UserUtils.savePhoneAccout(phoneNumberAccount);
		} else {
			UserUtils.saveAccountInfo(account, password);
		}
		UserUtils.saveAccoutLoginWay(loginType);
		UserUtils.saveIsAutoLogin(true);
		UserUtils.saveIsLogin(true);
		UserUtils.saveLoginAccount(user);
		LoginHelper.saveLoginTime(user, System.currentTimeMillis());
	}

	/**
	 * 启动推送并绑定登录的账号,退出登录时由邮箱页停止
	 */
	void startPEService() {
		PushManager pushManager = PushManager.getInstance(this);
		pushManager.init();
		// On a normal login this is the account saved just before in saveLoginSuccessInfo. On
		// auto-login it is whatever was saved last time.
		pushManager.bindUid(UserUtils.getLoginAccount());
	}

	/**
	 * 本应用没有独立的轻量服务,无需停止
	 */
	void stopLightService() {
	}

	void clearNotification() {
		NotificationUtil.getInstance().init(this).cancelNotification();
	}

	void cacelCountDown() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled so its ticks stop touching the button, and the dialog is closed
		// before the window goes away.
		cacelCountDown();
		dismissLoginProgressDialog();
		super.onDestroy();
	}
}
