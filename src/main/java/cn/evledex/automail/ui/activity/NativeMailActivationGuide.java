/*
 * Guide screen for turning on the accessibility auto-fill service. onCreate first uploads a launch
 * event chosen by the intent's origin extra, then looks up its layout and views by resource name.
 * If the service is already enabled, it hands off to PrepareActivity and finishes. Otherwise it
 * stays on screen, asks for phone-state and then SMS permission, and styles the help image for the
 * device ROM. checkSimChange runs once both permissions need no further request, either directly
 * from onCreate or from onRequestPermissionsResult. reportOnDestroy is shared by every exit path
 * and decides whether onDestroy uploads event 11.
 */
package cn.evledex.automail.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evledex.automail.NativeMailActivationSDK;
import cn.evledex.automail.account.AccountManager;
import cn.evledex.automail.autofill.AccountPrefs;
import cn.evledex.automail.logging.AppLogger;
import cn.evledex.automail.service.AutoFillService;
import cn.evledex.automail.util.DeviceUtil;
import cn.evledex.automail.util.PermissionHelper;
import cn.evledex.automail.util.RomUtil;
import cn.evledex.automail.util.SdkHelper;
import cn.evledex.automail.util.TelephonyHelper;

import com.taltavik.agent.android.instrumentation.EventTrace;

/**
 * @ClassName: NativeMailActivationGuide
 * @Description: 原生邮件开通指导
 *
 */
public class NativeMailActivationGuide extends BaseActivity implements
		View.OnClickListener {
	private static String TAG = "NativeMailActivationGuide";

	/**
	 * Intent extra recording who opened the screen: createAutoFillIntent stores 1,
	 * createRetryIntent stores 2, and a missing extra reads as 0, for which sendLaunchEvent
	 * uploads nothing.
	 */
	private static String ACTIVITY_FROM_KEY = "activity_from";

	/**
	 * Cleared by the enable button and by the hand-off to PrepareActivity, so event 11 is uploaded
	 * only when the screen is closed or destroyed some other way.
	 */
	private boolean reportOnDestroy = true;

	// views
	int layoutId;
	/**
	 * Resource ids resolved by name in bindViews; onClick compares clicked view ids against
	 * enableBtnId and closeBtnId.
	 */
	int enableBtnId;
	int closeBtnId;
	int titleNoteId;
	int helpImageId;

	private LinearLayout containerLayout;
	private TextView titleNote;
	private ImageView helpImage;

    /**
     * JumpActivity itself ends up launching this guide with origin 2, so this path reports event
     * 6.
     */
    public static Intent createJumpIntent(Context context) {
        return new Intent(context, JumpActivity.class);
    }

    /**
	 * <p>
	 * Title:创建自动填充跳转intent
	 * </p>
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @param context
	 * @return
	 */
	public static Intent createAutoFillIntent(Context context) {
		Intent intent = new Intent(context, NativeMailActivationGuide.class);
		intent.putExtra(ACTIVITY_FROM_KEY, 1);
		return intent;
	}

	/**
	 * <p>
	 * Title: 创建重试跳转Intent
	 * </p>
	 * <p>
	 * Description:
	 * </p>
	 * 
	 * @param context
	 * @return
	 */
	public static Intent createRetryIntent(Context context) {
		Intent intent = new Intent(context, NativeMailActivationGuide.class);
		intent.putExtra(ACTIVITY_FROM_KEY, 2);
		return intent;
	}

	/**
	 * <p>
	 * Title: checkSimChange
	 * </p>
	 * <p>
	 * Description:清除APP输入密码状态
	 * </p>
	 */
	private void checkSimChange() {
		// An empty subscriber id skips the comparison entirely, so the stored account is kept when
		// no SIM id can be read.
		String currentImsi = TelephonyHelper.getInstance(this)
				.getSubscriberId();
		if (!TextUtils.isEmpty(currentImsi)) {

			String localImsi = AccountPrefs.getInstance().readImsi(this);
			// A missing stored IMSI also counts as a mismatch. The first run, or a swapped card,
			// stores the new id and blanks the saved account, so an account is never reused under
			// a different SIM.
			if (!currentImsi.equals(localImsi)) {
				AppLogger.logInfo(TAG,
						"当期手机卡IMSI跟之前的IMSI不一致，手机换卡！  curIMSI = "
						+ currentImsi + "  localIMSI = " + localImsi);
				AccountPrefs.getInstance().saveImsi(this, currentImsi);
				AccountPrefs.getInstance().saveAccount(this, "", "", "");
			}
		}

		// Runs whether or not the SIM changed. After 500 ms, a default password is requested only
		// if none is stored, which includes the case where it was just cleared above.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AccountManager.getInstance().isPwdEmpty(
						NativeMailActivationGuide.this)) {
					// 刷新密码
					AccountManager.getInstance().requestPasswordDefault(
							NativeMailActivationGuide.this);
				}
			}
		}, 500L);
	}

	/**
	 * <p>
	 * Title:根据不同ROM设置相应的提示图片
	 * </p>
	 * <p>
	 * Description:
	 * </p>
	 */
	private void updateStyle() {
		AppLogger.logDebug(TAG, "\n BRAND : " + Build.BRAND + "\n SDK_INT : "
				+ Build.VERSION.SDK_INT);
		// Defaults are the black toast background, the mi3 help image and white note text. Only
		// the matched ROM branches below replace them.
		int containerBgId = SdkHelper.getResourceId(this,
				"auto_mail_toast_black_bg", SdkHelper.ResourceType.Drawable);
		int helpId = SdkHelper.getResourceId(this, "auto_mail_help_mi3",
				SdkHelper.ResourceType.Drawable);
		// note3 白色的toast
		String noteColor = "#" + "ffffff";
		// On Xiaomi, Note3, Huawei and "other" keep the defaults, and Mx4/M7/S890 swap only the
		// help image. Outside Xiaomi, Note3 also switches to the white background with black text.
		if (DeviceUtil.isXiaomi()) {
			if (RomUtil.isNote3()) {
			}else if (RomUtil.isHuawei()) {

			}  else if (RomUtil.isMx4()) {
				helpId = SdkHelper.getResourceId(this, "auto_mail_help_mx4",
						SdkHelper.ResourceType.Drawable);
			} else if (RomUtil.isM7()) {
				helpId = SdkHelper.getResourceId(this, "auto_mail_help_m7",
						SdkHelper.ResourceType.Drawable);
			} else if (RomUtil.isS890()) {
				helpId = SdkHelper.getResourceId(this, "auto_mail_help_s890",
						SdkHelper.ResourceType.Drawable);
			} else if (RomUtil.isOther()) {
			}
		} else {
			if (RomUtil.isNote3()) {
				containerBgId = SdkHelper.getResourceId(this,
						"auto_mail_toast_white_bg",
						SdkHelper.ResourceType.Drawable);
				helpId = SdkHelper.getResourceId(this, "auto_mail_help_note3",
						SdkHelper.ResourceType.Drawable);

				noteColor = "#" + "000000";
			} else if (RomUtil.isHuawei()) {
			} else if (RomUtil.isMx4()) {
				helpId = SdkHelper.getResourceId(this, "auto_mail_help_mx4",
						SdkHelper.ResourceType.Drawable);
			} else if (RomUtil.isM7()) {
				helpId = SdkHelper.getResourceId(this, "auto_mail_help_m7",
						SdkHelper.ResourceType.Drawable);
			} else if (RomUtil.isS890()) {
				helpId = SdkHelper.getResourceId(this, "auto_mail_help_s890",
						SdkHelper.ResourceType.Drawable);
			} else if (RomUtil.isOther()) {
			}
		}

		// Needs the views found in onCreate; updateStyle is called only after those findViewById
		// calls.
		containerLayout.setBackgroundResource(containerBgId);
		helpImage.setImageResource(helpId);
		titleNote.setTextColor(Color.parseColor(noteColor));

	}

	/**
	 * <p>
	 * Title:
	 * </p>
	 * <p>
	 * Description:初始化ID
	 * </p>
	 */
	private void bindViews() {
		layoutId = SdkHelper.getResourceId(this, "auto_mail_layout",
				SdkHelper.ResourceType.Id);
		enableBtnId = SdkHelper.getResourceId(this, "auto_mail_enable_btn",
				SdkHelper.ResourceType.Id);
		closeBtnId = SdkHelper.getResourceId(this, "auto_mail_close",
				SdkHelper.ResourceType.Id);
		titleNoteId = SdkHelper.getResourceId(this, "auto_mail_title_note",
				SdkHelper.ResourceType.Id);
		helpImageId = SdkHelper.getResourceId(this, "auto_mail_help",
				SdkHelper.ResourceType.Id);
	}

	/**
	 * Returns true only if accessibility is globally on and the enabled-services list contains
	 * this app's AutoFillService.
	 */
	public static boolean isAccessibilityServiceEnabled(Context context) {
		int accessibilityEnabled = 0;
		final String service = "cn.evledex.automail.service.AutoFillService";

		try {
			// If the setting is missing, the exception is caught and accessibilityEnabled stays 0,
			// so the method falls through to false.
			accessibilityEnabled = Settings.Secure.getInt(context
					.getApplicationContext().getContentResolver(),
					Settings.Secure.ACCESSIBILITY_ENABLED);

			AppLogger.logError(TAG + "accessibility Enabled = "
					+ accessibilityEnabled);

		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			AppLogger
					.logWarn(TAG
							+ "accessibility Error finding setting, default accessibility to not found: "
							+ e.getMessage());
		}
		// ENABLED_ACCESSIBILITY_SERVICES is a ':'-separated list of component names, so each piece
		// is checked separately.
		TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(
				':');

		if (accessibilityEnabled == 1) {
            AppLogger.logError(TAG + "accessibility enable");
			String settingValue = Settings.Secure.getString((context.getApplicationContext().getContentResolver()), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    AppLogger.logError(TAG, "accessibility Service :: " + accessibilityService);
                    // Matches on the class-name suffix of the "package/class" entry, e.g.
                    // "<pkg>/cn.evledex.automail.service.AutoFillService" passes; a null list or
                    // no match returns false.
                    if (accessibilityService.endsWith(service)) {
                        AppLogger.logError(TAG + "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
		}else {
			AppLogger.logError(TAG + "accessibility is disable");
		}
		
		
		return false;
	}

    /**
	 * <p>
	 * Title: 发送启动事件
	 * </p>
	 * <p>
	 * Description: 上传启动日志
	 * </p>
	 * 
	 * @param context
	 */
	private void sendLaunchEvent(Context context) {
		// Re-armed on every launch so event 11 is reported unless a later path clears it.
		reportOnDestroy = true;

		// 获取一下是哪个页面启动的本activity
		int activityFromKey = getIntent().getIntExtra(ACTIVITY_FROM_KEY, 0);
		// Origin 1 uploads event 5 and origin 2 uploads event 6; any other value uploads nothing.
		if (activityFromKey == 1) {
			// 智能邮箱开启指引界面
			AccountManager.getInstance().uploadLogInfo(context, 5);
		} else if (activityFromKey == 2) {
			// 应用内弹框重试
			AccountManager.getInstance().uploadLogInfo(context, 6);
		}
	}

	@Override
	public void onClick(View v) {
		EventTrace.onClickEvent(v);
        int id = v.getId();
        // Enable opens the accessibility settings and suppresses event 11; close lets event 11 be
        // uploaded.
        if (id == enableBtnId) {
            reportOnDestroy = false;
            AutoFillService.openAccessibilitySettings(this);
            // Event 10 is uploaded before finish(); because reportOnDestroy is already false,
            // onDestroy adds nothing.
            AccountManager.getInstance().uploadLogInfo(this, 10);
            finish();
        } else if (id == closeBtnId) {
            finish();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        AppLogger.logInfo(TAG, "onCreate");

		sendLaunchEvent(this);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(SdkHelper.getResourceId(this,
				"automailsdk_activity_guide", SdkHelper.ResourceType.Layout));

		// The ids must be resolved before the findViewById calls below; otherwise they are still 0
		// and the lookups fail.
		bindViews();
		containerLayout = (LinearLayout) findViewById(layoutId);
		Button enableBtn = (Button) findViewById(enableBtnId);
		ImageView closeBtn = (ImageView) findViewById(closeBtnId);
		titleNote = (TextView) findViewById(titleNoteId);
		helpImage = (ImageView) findViewById(helpImageId);
		enableBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);

		NativeMailActivationSDK.getInstance().clearConfigNotify(this);

		// Event 9 is uploaded on every creation, after the origin event from sendLaunchEvent.
		AccountManager.getInstance().uploadLogInfo(this, 9);

        // Already enabled: the flag is cleared before finishing so this hand-off does not also
        // report event 11, and the guide UI is never styled.
        if (isAccessibilityServiceEnabled(getApplicationContext())) {
            // 启动PrepareActivity
            AutoFillService.startPrepare(getApplicationContext());
            reportOnDestroy = false;
            PrepareActivity.launch(this);
            finish();
        } else {
			// The stored phone number is only logged here.
			String phoneNumber = AccountPrefs.getInstance().readPhoneNumber(
					this);

			AppLogger
					.logInfo("AutoFill" + "Business" + "phone = " + phoneNumber);

			// A true return means a permission request is in progress; checkSimChange then runs
			// from onRequestPermissionsResult once it is granted.
			// Phone state is asked first; SMS is asked only when phone state needs no request,
			// so two dialogs never open together.
			if (!(PermissionHelper.requestReadPhoneStatePermission(this)
					|| PermissionHelper.requestSendSmsPermission(this))) {
				checkSimChange();
			}

			// Styling runs even while a permission dialog is still pending.
			updateStyle();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only true when neither the enable button nor the PrepareActivity hand-off ran during
		// this instance.
		if (reportOnDestroy) {
			AccountManager.getInstance().uploadLogInfo(this, 11);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// 1001 is treated as the phone-state result, because a grant goes on to the SMS request,
		// matching the order used in onCreate. 1002 is the final step.
		switch (requestCode) {
		case 1001:
			// An empty result array, as when the request is cancelled, counts as a denial. A
			// denial does nothing further, and the guide stays open.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// If the SMS request is now in flight, checkSimChange waits for its 1002 result
				// instead.
				if (!PermissionHelper.requestSendSmsPermission(this)) {
					checkSimChange();
				}

			}
			break;

		case 1002:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkSimChange();
			}
			break;

		default:
			break;
		}

	}
}
