/*
 * Progress screen shown while the auto-fill setup runs. onCreate builds the views with a spinning
 * indicator. Once phone and SMS permissions need no request, it shows the floating window if a
 * password is stored, or calls checkSimAndVerify otherwise; onRequestPermissionsResult repeats
 * that decision after each grant. checkSimAndVerify resets the account on a SIM change and fails
 * at once without network. Otherwise it requests a password after 500 ms and opens the floating
 * window on success. Each failure shows an error with retry and cancel buttons and, when
 * KEY_LOTTERY is set, stores KEY_LOTTERY_STATE 2 and broadcasts the lottery action. The retry
 * button reads the shown error text to choose its path.
 */
package cn.evledex.automail.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.automail.account.AccountManager;
import cn.evledex.automail.autofill.AccountPrefs;
import cn.evledex.automail.autofill.AutoFillInfoManager;
import cn.evledex.automail.logging.AppLogger;
import cn.evledex.automail.net.interfaces.RequestCallback;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;
import cn.evledex.automail.util.DeviceInfo;
import cn.evledex.automail.util.MailAppHelper;
import cn.evledex.automail.util.PermissionHelper;
import cn.evledex.automail.util.PrefsStore;
import cn.evledex.automail.util.RomUtil;
import cn.evledex.automail.util.SdkHelper;
import cn.evledex.automail.util.TelephonyHelper;

import com.taltavik.agent.android.instrumentation.EventTrace;

public class PrepareActivity extends BaseActivity implements View.OnClickListener {
    static String TAG = "PrepareActivity";

    // views
    private ImageView progressImage;
    private TextView progressNumText;
    private ImageView warningIcon;
    private TextView infoText;
    private TextView warningText;
    private Button retryButton;
    private int retryBtnId;
    private Button cancelButton;
    private int cancelBtnId;

    /**
     * Non-null only while the spinner runs. showProgress creates it, and showError and finish
     * cancel it and set it to null.
     */
    private RotateAnimation progressAnimation;

    /**
     * 显示错误信息及重试、取消按钮
     */
    private void showError(String message){
        warningIcon.setVisibility(View.VISIBLE);
        // A null or empty message clears the text instead of showing a stale one.
        infoText.setText(TextUtils.isEmpty(message)?"":message);

        // INVISIBLE rather than GONE, so the layout keeps its space when showProgress makes it
        // visible again.
        warningText.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        progressNumText.setText("0");
        if (progressAnimation != null) {
            progressAnimation.cancel();
            progressAnimation = null;
        }
    }



    private void showProgress() {
        warningIcon.setVisibility(View.GONE);
        infoText.setText("努力配置中");

        warningText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        progressNumText.setText("0");
        // Cancels any running spinner first so repeated retries never stack two animations on the
        // image.
        if (progressAnimation != null) {
            progressAnimation.cancel();
        }
        // Pivot type 1 is RELATIVE_TO_SELF with 0.5 on both axes, so the image spins about its
        // centre; one turn takes 1500 ms and a repeat count of -1 repeats it indefinitely.
        progressAnimation = new RotateAnimation(0.0F, 360.0F, 1,
                0.5F, 1, 0.5F);
        progressAnimation.setDuration(1500L);
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressAnimation.setRepeatCount(-1);
        progressAnimation.setStartOffset(0L);
        progressImage.startAnimation(progressAnimation);

    }

    private void warmUp(Context context) {
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, PrepareActivity.class);
        // NEW_TASK is needed when the context is not an Activity, since starting an activity from
        // such a context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void initViews(Context context) {
        progressImage = (ImageView) findViewById(SdkHelper.getResourceId(this, "auto_mail_filling_progress", SdkHelper.ResourceType.Id));
        progressNumText = (TextView) findViewById(SdkHelper.getResourceId(this, "auto_mail_filling_progress_num", SdkHelper.ResourceType.Id));

        warningIcon = (ImageView) findViewById(SdkHelper.getResourceId(this, "auto_mail_filling_warning_icon", SdkHelper.ResourceType.Id));

        infoText = (TextView) findViewById(SdkHelper.getResourceId(this, "auto_mail_filling_info", SdkHelper.ResourceType.Id));

        warningText = (TextView) findViewById(SdkHelper.getResourceId(this, "auto_mail_filling_warning_info", SdkHelper.ResourceType.Id));

        // The button ids are kept in fields so onClick can tell retry from cancel.
        retryBtnId = SdkHelper.getResourceId(this, "auto_mail_filling_retry_btn", SdkHelper.ResourceType.Id);
        retryButton = (Button) findViewById(retryBtnId);
        retryButton.setOnClickListener(this);

        cancelBtnId = SdkHelper.getResourceId(this, "auto_mail_filling_cancel_btn", SdkHelper.ResourceType.Id);
        cancelButton = (Button) findViewById(cancelBtnId);
        cancelButton.setOnClickListener(this);

        // The screen always starts in the progress state; only a later failure switches it to the
        // error layout.
        showProgress();

    }

    private void checkSimAndVerify(final Context context) {
        String currentImsi = TelephonyHelper.getInstance(this).getSubscriberId();
        if(!TextUtils.isEmpty(currentImsi)){

            String localImsi = AccountPrefs.getInstance().readImsi(this);
            // Same SIM rule as in the guide: an empty id skips the check, and a missing or
            // different stored IMSI saves the new id and blanks the saved account.
            if (!currentImsi.equals(localImsi)) {
                AppLogger.logInfo(TAG + "当期手机卡IMSI跟之前的IMSI不一致，手机换卡！  curIMSI = " + currentImsi + "  localIMSI = " + localImsi);
                AccountPrefs.getInstance().saveImsi(this, currentImsi);
                AccountPrefs.getInstance().saveAccount(this, "", "", "");
            }
        }

        boolean netConnect = DeviceInfo.isNetworkAvailable(context);
        // Without network, no password request is made at all; the error is shown at once.
        if (!netConnect) {
            showError("验证失败，请检查网络连接");
            //发送广播告诉抽奖界面，本次操作失败
            boolean isLottery = PrefsStore.getInstance().readBoolean(context, "KEY_LOTTERY");
            AppLogger.logInfo(TAG + "uploadErrInfo() is LotteryActivity is " + isLottery);
            // The lottery state and broadcast are sent only when the KEY_LOTTERY flag was stored
            // as true.
            if (isLottery) {
                PrefsStore.getInstance().writeInt(context, "KEY_LOTTERY_STATE", 2);
                Intent intent = new Intent();
                intent.setAction("cn.evledex.atuomail.action.LOTTERY");
                context.sendBroadcast(intent);
            }
        } else {
            // The password request starts after a 500 ms delay, once the progress UI is already
            // showing.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    AccountManager.getInstance().requestPassword(context, new RequestCallback() {
                        @Override
                        public void onCallback(boolean success, String account, String pwd, Object... params) {
                            if (success) {
                                // On success the floating window starts directly from the
                                // callback; showProgress stays visible until startFloatService
                                // finishes the screen.
                                startFloatService(context);
                            } else {
                                //上报日志
                                AccountManager.getInstance().uploadLogInfo(context, 16);
                                // On failure, event 16 is uploaded and the error UI and lottery
                                // notice are posted through handler instead of being run inside
                                // the callback.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // 展示错误页面
                                        showError("验证失败，请检查杀毒软件是否拦截短信");
                                        //发送广播告诉抽奖界面，本次操作失败
                                        boolean isLottery = PrefsStore.getInstance().readBoolean(context, "KEY_LOTTERY");
                                        AppLogger.logInfo(TAG + "uploadErrInfo() is LotteryActivity is " + isLottery);
                                        if (isLottery) {
                                            PrefsStore.getInstance().writeInt(context, "KEY_LOTTERY_STATE"
                                                    , 2);
                                            Intent intent = new Intent();
                                            intent.setAction("cn.evledex.atuomail.action.LOTTERY");
                                            context.sendBroadcast(intent);
                                        }
                                    }

                                });
                            }
                        }

                    });
                }
            }, 500L);
        }

    }

    /**
     * <p>Title: startFloatService</p>
     * <p>Description:启动浮层及其动画</p>
     * @param context
     */
    final void startFloatService(final Context context) {
        // When email auto-fill is not enabled, nothing happens and the spinner keeps running until
        // the user leaves.
        if (AutoFillInfoManager.getInstance().isEmailAutoFill(getApplicationContext())) {

            String  mailPkgName = MailAppHelper.findMailPackage(getApplicationContext());
            FloatWindowService.showFloatWindow(getApplicationContext(),mailPkgName);

            // After 1000 ms, MIUI and EMUI get the welcome screen and other ROMs get the mail app;
            // the screen then finishes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(RomUtil.isMiui() || RomUtil.isEmui()){
                        MailAppHelper.launchWelcome(context);
                    }else{
                        MailAppHelper.launchMailApp(context);
                    }
                    finish();


                }
            }, 1000L);
        }
    }

    @Override
    public void finish() {
        // Stops and drops the spinner on every exit, including the delayed finish after the
        // floating window opens.
        super.finish();
        if (progressAnimation != null) {
            progressAnimation.cancel();
            progressAnimation = null;
        }
    }


    @Override
    public void onClick(View view) {
        EventTrace.onClickEvent(view);
        final Context context = this;
        int id = view.getId();

        if (id == retryBtnId) {
            // The retry path depends on the exact text shown before showProgress replaces it: the
            // permission-failure message asks for permissions again instead of checking the SIM
            // and verifying.
            boolean permissionFailed = infoText.getText().toString().trim().equals("配置失败，请在配置过程中允许电话和短信权限");
            showProgress();
            if(permissionFailed){
                // Asks again in the same order as onCreate: SMS is asked only when phone state
                // needs no request.
                if(!PermissionHelper.requestReadPhoneStatePermission(this)){
                    PermissionHelper.requestSendSmsPermission(this);
                }
            }else{
                checkSimAndVerify(context);
            }

            // Event 17 is uploaded on every retry, whichever path was taken; cancel uploads event
            // 18 and finishes.
            AccountManager.getInstance().uploadLogInfo(this, 17);
        } else if (id == cancelBtnId) {
            AccountManager.getInstance().uploadLogInfo(this, 18);
            finish();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logInfo(TAG + "PrepareActivity onCreate");
        final Context context = this;
        warmUp(context);
        // Must precede setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(SdkHelper.getResourceId(this, "automailsdk_float_window", SdkHelper.ResourceType.Layout));
        initViews(this);
        // A true result from either request means the rest waits for onRequestPermissionsResult.
        if (!(PermissionHelper.requestReadPhoneStatePermission(this)
                || PermissionHelper.requestSendSmsPermission(this))) {
            if (!AccountManager.getInstance().isPwdEmpty(this)) {
                // 已有密码，启动浮层
                startFloatService(this);
            } else {
                //没有密码，检测短信权限，请求密码
                checkSimAndVerify(this);
            }
        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case 1001:
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                    // If the SMS dialog is now open, the decision waits for its 1002 result.
                    if(PermissionHelper.requestSendSmsPermission(this))return ;
                    if (!AccountManager.getInstance().isPwdEmpty(this)) {
                        //已有密码，启动浮层
                        startFloatService(this);
                    } else {
                        //没有密码，检测短信权限，重新请求密码
                        checkSimAndVerify(this);
                    }

                }else{
                    // This exact text is what the retry button compares against to re-request
                    // permissions instead of verifying. An empty result array also lands here.
                    showError("配置失败，请在配置过程中允许电话和短信权限");
                }
                break;

            case 1002:
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                    if (!AccountManager.getInstance().isPwdEmpty(this)) {
                        //已有密码，启动浮层
                        startFloatService(this);
                    } else {
                        //没有密码，重新请求密码
                        checkSimAndVerify(this);
                    }
                }else{
                    showError("配置失败，请在配置过程中允许电话和短信权限");
                }
                break;

            default:
                break;
        }
    }



}
