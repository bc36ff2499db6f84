/*
 * Drives an automatic mail-configuration flow on Android from device events, push messages and
 * host-app calls. Most entry points first run isActionEnable, then compare the current SIM
 * subscriber ID with the one stored in AccountPrefs. After that they ask AccountManager for a
 * login record, and the asynchronous callback decides whether to post a notification or open
 * AlertActivity. The singleton carries one piece of in-memory state, isPowerOnNoFindCard, from the
 * power-on entry to the card-change entry. Both notification builders post under id 200, so each
 * replaces the other, and clearConfigNotify cancels whichever is shown. handleMessage turns a push
 * payload into PushMessage objects and hands each to MsgController.
 */
package cn.evledex.automail;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.evledex.automail.account.AccountManager;
import cn.evledex.automail.autofill.AccountPrefs;
import cn.evledex.automail.autofill.AutoFillConfigManager;
import cn.evledex.automail.logging.AppLogger;
import cn.evledex.automail.lottery.model.ActivityMessage;
import cn.evledex.automail.lottery.ui.LotteryActivity;
import cn.evledex.automail.net.interfaces.CallbackGetLoginRecord;
import cn.evledex.automail.push.MsgController;
import cn.evledex.automail.push.MsgFactory;
import cn.evledex.automail.push.message.PushMessage;
import cn.evledex.automail.push.interfaces.MsgCallback;
import cn.evledex.automail.ui.activity.AlertActivity;
import cn.evledex.automail.ui.activity.NativeMailActivationGuide;
import cn.evledex.automail.ui.activity.TransparentActivity;
import cn.evledex.automail.util.DeviceInfo;
import cn.evledex.automail.util.DeviceUtil;
import cn.evledex.automail.util.MailAppHelper;
import cn.evledex.automail.util.SdkHelper;
import cn.evledex.automail.util.TelephonyHelper;

import com.taltavik.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.taltavik.agent.android.instrumentation.JSONArrayInstrumentation;
import com.taltavik.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton facade; preference, network and message work is delegated to
 * AccountPrefs, AccountManager, AutoFillConfigManager and MsgController.
 */
public class NativeMailActivationSDK {
    private static final String TAG = "NativeMailActivationSDK";
    /**
     * Channel codes passed to showConfigDialog; each selects which config switch gates the dialog
     * and which log type is uploaded (1 for power-on, 4 for card change).
     */
    private static final int CHANNEL_POWER_ON = 1;
    private static final int CHANNEL_CHANGE_CARD = 2;
    /**
     * Static flag written through setDebug and shared by every caller in the process.
     */
    public static boolean debug = false;
    /**
     * Set to true when the power-on entry finds no SIM, and reset when it does find one. A later
     * card-change call with an unchanged IMSI consumes it to show the power-on dialog late. It
     * lives only in memory, so a process restart loses it.
     */
    private boolean isPowerOnNoFindCard = false;
    private static NativeMailActivationSDK sInstance = null;
    private String packageName;

    private NativeMailActivationSDK() {

    }

    private PendingIntent getDefalutIntent(int flags, Context context) {
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, flags);
        return pendingIntent;
    }

    /**
     * Lazily creates the instance on the first call; every later call returns that same object.
     */
    public static NativeMailActivationSDK getInstance() {
        if (sInstance == null) {
            sInstance = new NativeMailActivationSDK();
        }
        return sInstance;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 初始化SDK
     * @param context
     */
    public void init(Context context) {
        AppLogger.logDebug("NativeMailActivationSDK init, version is 1.1.21");

        // Records the host application's package name so getPackageName can return it later.
        setPackageName(context.getPackageName());

        // On legacy devices the subscriber ID is not read here. If no IMSI has been stored yet,
        // TransparentActivity is launched instead, with NEW_TASK because the context may not be an
        // Activity.
        if (DeviceUtil.isLegacyDevice()) {
            String storedIMSI = AccountPrefs.getInstance().getStoredImsi(context);
            if (TextUtils.isEmpty(storedIMSI)) {
                Intent intent = new Intent(context, TransparentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        else {
            // For example, stored "A" and current "B" saves "B" and blanks the stored account
            // info, so the old card's account does not carry over. Config is then requested
            // whenever a SIM is present, changed or not. An empty subscriber ID skips everything.
            String subscriberId = TelephonyHelper.getInstance(context).getSubscriberId();
            if (!TextUtils.isEmpty(subscriberId)) {
                String localImsi = AccountPrefs.getInstance().getStoredImsi(context);
                if (!subscriberId.equals(localImsi)) {
                    AccountPrefs.getInstance().saveImsi(context, subscriberId);
                    AccountPrefs.getInstance().saveAccountInfo(context, "", "", "");
                }
                AccountManager.getInstance().requestConfig(context);
            }
        }
    }

    /**
     * PE客户端软件是否存在
     * 利用PE提供的service,后台服务可以验证PE是否存在
     * @param context
     * @return
     */
    private Intent getPEMailClientIntent(Context context) {
        // Resolving an explicit component with resolveService checks whether that external package
        // exposes the service. The method returns the intent with NEW_TASK added when the service
        // resolves, or null when it does not.
        ComponentName componentName = new ComponentName("cn.cj.pe", "cn.cj.pe.service.AutoLoginService");
        Intent intent = new Intent();
        intent.setComponent(componentName);

        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY);
        //info为null说明没有这个服务
        if (info != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppLogger.logInfo(TAG, "存在PE客户端，后台静默拉起");
        }
        else {
            intent = null;
        }

        return intent;
    }

    /**
     * pns与菜单栏中原手机号码进行绑定
     * @param context
     */
    public void bindPNSUid(Context context, String pnsuid) {
        AccountManager.getInstance().reqPNSInfo(context, pnsuid);
    }

    /**
     * 清空本地保存数据
     * @param context
     */
    public void clearLocalSaveInfo(Context context) {

        // Blanks the account fields and the bound flag but keeps the stored IMSI, so later
        // card-change detection still compares against the last known SIM.
        AccountPrefs.getInstance().saveAccountInfo(context, "", "", "");
        AccountPrefs.getInstance().setAccountBound(context, false);
    }

    /**
     * 拉取提醒信息（消息中心）
     * @param context
     */
    public void pullMessage(Context context, MsgCallback msgCallback) {
        MsgController.getInstance().pullMessages(context, msgCallback);
    }

    /**
     * 判断是否满足一键配置的条件
     * @param context
     * @return
     */
    public boolean isActionEnable(Context context) {

        // Eligibility check: true only when a mail package is found and the OS version is
        // supported. Legacy devices then always qualify, while others depend on
        // DeviceInfo.isPeClientAvailable. On an unsupported version, a brand/model/version string
        // is uploaded as error type 1 and false is returned.
        boolean isOpened = false;
        //是否存在139邮箱应用判断是否满足条件
        String mailPkgName = MailAppHelper.findMailPackage(context);

        if (!TextUtils.isEmpty(mailPkgName)) {
            if (!DeviceUtil.isVersionSupported()) {

                String errorMsg = "brand: "+ Build.BRAND + "  model: " + Build.MODEL + " version: " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT;
                AccountManager.getInstance().uploadErrorInfo(context, 1, errorMsg);
            }
            else if (DeviceUtil.isLegacyDevice()) {
                //成功查找139邮箱，则认为具备条件的
                isOpened = true;
            }
            else {
                //成功查找139邮箱，再判断PE客户端是否可用
                isOpened = DeviceInfo.isPeClientAvailable(context);
            }
        }

        return isOpened;
    }

    /**
     * 拉取营销消息
     * @param context
     */
    public void pullActivityMessage(final Context context, MsgCallback msgCallback, boolean checkSwitch) {

        // The checkSwitch argument is passed through unchanged to MsgController.
        MsgController.getInstance().checkLotteryMessages(context, msgCallback, checkSwitch);
    }

    /**
     * 办卡渠道入口方法，显示通知栏
     * @param context
     */
     public void showConfigNotify(final Context context) {

         // The notification is shown only when the device is eligible, a SIM is present, the
         // account is not bound, the config's notify switch is on, and the server reports success
         // with no login.
         if (isActionEnable(context)) {

             // A SecurityException thrown anywhere in this block is caught and ignored, so the
             // method simply returns without notifying.
             try {
                 String subscriberId = TelephonyHelper.getInstance(context).getSubscriberId();
                 if (!TextUtils.isEmpty(subscriberId)) {

                     boolean isAccountBound = AccountPrefs.getInstance().isAccountBound(context);
                     boolean isEmailEnabled = AutoFillConfigManager.getInstance().loadConfig(context).isNotifyEnabled();

                     if (!isAccountBound && isEmailEnabled) {
                         AccountManager.getInstance().reqLoginRecord(context, new CallbackGetLoginRecord() {
                             @Override
                             public void onCallback(boolean success, String errcode, String errmsg, boolean isLogin, boolean isUseEmailClient) {
                                 // This runs later, from AccountManager's callback, using the
                                 // captured context. On success with no login, it marks logged-in,
                                 // uploads log type 2, and posts the notification. Otherwise,
                                 // error code "210" blanks the stored account info.
                                 if (success && !isLogin) {

                                     AccountPrefs.getInstance().setLoggedIn(context);

                                     AccountManager.getInstance().uploadLogInfo(context, 2);
                                     createButtonNotify(context);
                                 }
                                 else {
                                     if (!TextUtils.isEmpty(errcode)) {
                                         if (errcode.equals("210")) {
                                             AccountPrefs.getInstance().saveAccountInfo(context, "", "", "");
                                         }
                                     }
                                 }
                             }
                         });
                     }
                 }
             } catch (java.lang.SecurityException e) {

             }
         }
     }

    /**
     * 开机入口方法
     * @param context
     */
    public void showConfigDialogPowerOn(final Context context) {
        // Power-on entry: it distinguishes a changed SIM, the same SIM, and no SIM at all.
        if (isActionEnable(context)) {

            try {
                String curIMSI = TelephonyHelper.getInstance(context).getSubscriberId();
                if (!TextUtils.isEmpty(curIMSI)) {
                    // A SIM was found, so any earlier "missing at power-on" state no longer
                    // applies.
                    isPowerOnNoFindCard = false;
                    String localIMSI = AccountPrefs.getInstance().getStoredImsi(context);
                    // With stored "A" and current "B", this is treated as a card change: "B" is
                    // saved, the account is blanked, and channel 2 is used. A match uses channel
                    // 1. An empty stored value also counts as a change, so a first run goes
                    // through channel 2.
                    if (!curIMSI.equals(localIMSI)) {
                        AppLogger.logInfo("当期手机卡IMSI跟之前的IMSI不一致，手机换卡！" + "  curIMSI = " + curIMSI + "  localIMSI = " + localIMSI);
                        AccountPrefs.getInstance().saveImsi(context, curIMSI);
                        AccountPrefs.getInstance().saveAccountInfo(context, "", "", "");

                        showConfigDialog(context, CHANNEL_CHANGE_CARD);
                    }
                    else {
                        AppLogger.logInfo("卡存在，开机启动 curIMSI = " + curIMSI + "  localIMSI = " + localIMSI);
                        showConfigDialog(context, CHANNEL_POWER_ON);
                    }
                }
                else {
                    AppLogger.logInfo("开机时找不到SIM卡");
                    // Remembering the missing card lets showConfigDialogChangeCard show the
                    // power-on dialog once a SIM appears.
                    isPowerOnNoFindCard = true;
                }
            } catch (java.lang.SecurityException e) {

            }
        }
    }

    /**
     * 换卡入口方法
     * @param context
     */
    public void showConfigDialogChangeCard(final Context context) {

        // Card-change entry. A changed IMSI is handled as in the power-on path. With the same
        // IMSI, the dialog appears only if power-on had found no SIM, and the flag is cleared
        // first so it shows at most once.
        if (isActionEnable(context)) {

            try {
                String curIMSI = TelephonyHelper.getInstance(context).getSubscriberId();
                if (!TextUtils.isEmpty(curIMSI)) {

                    String localIMSI = AccountPrefs.getInstance().getStoredImsi(context);
                    if (!curIMSI.equals(localIMSI)) {

                        AppLogger.logInfo("当期手机卡IMSI跟之前的IMSI不一致，手机换卡！");

                        AccountPrefs.getInstance().saveImsi(context, curIMSI);
                        AccountPrefs.getInstance().saveAccountInfo(context, "", "", "");

                        showConfigDialog(context, CHANNEL_CHANGE_CARD);

                    }
                    else {
                        AppLogger.logInfo("同一手机卡");

                        if (isPowerOnNoFindCard) {
                            isPowerOnNoFindCard = false;
                            showConfigDialog(context, CHANNEL_POWER_ON);
                        }
                    }
                }
                else {
                    // No SIM: nothing is stored, and isPowerOnNoFindCard is left as it was.
                    AppLogger.logInfo("手机卡拔出或手机卡不存在");
                }
            }
            catch (java.lang.SecurityException e) {

            }
        }
    }

    /**
     * 显示状态栏
     * @param context
     */
    final void createButtonNotify(Context context) {

        // Checks the locally stored notify switch in AccountPrefs. This is separate from the
        // AutoFillConfigManager switch that callers check first.
        if (!AccountPrefs.getInstance().isNotifyEnabled(context)) {
            return;
        }

        String bgExportDrawable = "automailsdk_notify_download";
        String iconDrawable = "automailsdk_notify_icon";
        String btnDrawable = "automailsdk_notify_config";
        String largeDrawable = "automailsdk_notify_download";

        // Drawables are looked up by name at runtime through SdkHelper, so the ids come from the
        // host package's resources.
        int exportDrawableId = SdkHelper.getResourceId(context, bgExportDrawable, SdkHelper.ResourceType.Drawable);
        int iconDrawableId = SdkHelper.getResourceId(context, iconDrawable, SdkHelper.ResourceType.Drawable);
        int btnDrawableId = SdkHelper.getResourceId(context, btnDrawable, SdkHelper.ResourceType.Drawable);
        int largeDrawableId = SdkHelper.getResourceId(context, largeDrawable, SdkHelper.ResourceType.Drawable);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // The body tap and the action button share one PendingIntent (request code 1).
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent rather
        // than keeping the old ones.
        Intent notificationIntent = NativeMailActivationGuide.createJumpIntent(context);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, flags);

        String title = "中国移动邮箱配置";
        String t = "中国移动将自动为您配置139邮箱，系统通过短信验证，但不会产生额外费用。";

        nBuilder.setLargeIcon(BitmapFactoryInstrumentation.decodeResource(context.getResources(), iconDrawableId))
                .setContentTitle(title)
                .setContentText(t)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker("一键配置139邮箱")
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(iconDrawableId)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(t))
                .addAction(btnDrawableId, "手机号配置邮箱", contentIntent)
                .setDeleteIntent(PendingIntent.getBroadcast(context, 2,
                        new Intent(context, NativeMailActivationReceiver.class)
                        .setAction("auto_fill.intent.action.NOTIFICATION_CLEAR"), 0));

        Notification notification = nBuilder.build();
        notification.flags = Notification.FLAG_SHOW_LIGHTS;
        // Id 200 is shared with showActivityButtonNotify and cancelled in clearConfigNotify, so
        // only one of the two notifications is visible at a time.
        int id = 200;
        nm.notify(id, notification);
    }

    /**
     * 营销短信引导状态栏显示
     * @param context
     * @param msg
     */
    final void showActivityButtonNotify(final Context context, ActivityMessage msg) {

        // When the local notify switch is off, the config notification is cancelled and the config
        // reset. The marketing notification below is still posted either way.
        if (!AccountPrefs.getInstance().isNotifyEnabled(context)) {
            //删除已经存在办卡用户引导
            clearConfigNotify(context);
        }

        String iconDrawable = "automailsdk_notify_icon";
        String btnDrawable = "automailsdk_notify_config";

        int iconDrawableId = SdkHelper.getResourceId(context, iconDrawable, SdkHelper.ResourceType.Drawable);
        int btnDrawableId = SdkHelper.getResourceId(context, btnDrawable, SdkHelper.ResourceType.Drawable);

        String title = msg.getTitle();
        String content = msg.getContent();
        String url = msg.getUrl();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // The message's URL travels to LotteryActivity as the "URL" extra. Because the target
        // component differs, this PendingIntent does not match the config notification's, even
        // with the same request code.
        Intent lotteryIntent = LotteryActivity.createIntent(context);
        lotteryIntent.putExtra("URL", url);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, lotteryIntent, flags);

        nBuilder.setLargeIcon(BitmapFactoryInstrumentation.decodeResource(context.getResources(), iconDrawableId))
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(title)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(iconDrawableId)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .addAction(btnDrawableId, title, contentIntent)
                .setDeleteIntent(PendingIntent.getBroadcast(context, 2,
                        new Intent(context, NativeMailActivationReceiver.class)
                        .setAction("auto_fill.intent.action.NOTIFICATION_CLEAR"), 0));

        Notification notification = nBuilder.build();
        notification.flags = Notification.FLAG_SHOW_LIGHTS;
        int id = 200;
        nm.notify(id, notification);
    }

    /**
     * 显示营销引导状态栏登录信息上报
     * @param context
     * @param msg
     */
    public void showActivityNotify(final Context context, final ActivityMessage msg) {

        // Same gating as showConfigNotify, except that account-bound state is not checked. Success
        // uploads activity log type 1 instead of log type 2.
        if (isActionEnable(context)) {

            try {
                String subscriberId = TelephonyHelper.getInstance(context).getSubscriberId();
                if (!TextUtils.isEmpty(subscriberId) ) {
                    boolean isEmailEnabled = AutoFillConfigManager.getInstance().loadConfig(context).isNotifyEnabled();
                    if (isEmailEnabled) {
                        AccountManager.getInstance().reqLoginRecord(context, new CallbackGetLoginRecord() {
                            @Override
                            public void onCallback(boolean success, String errcode, String errmsg, boolean isLogin, boolean isUseEmailClient) {
                                if (success && !isLogin) {

                                    AccountPrefs.getInstance().setLoggedIn(context);

                                    AccountManager.getInstance().uploadActivityLog(context, 1);

                                    showActivityButtonNotify(context, msg);

                                } else {

                                    if (!TextUtils.isEmpty(errcode)) {
                                        if (errcode.equals("210")) {
                                            AccountPrefs.getInstance().saveAccountInfo(context, "", "", "");
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            } catch (java.lang.SecurityException e) {

            }
        }
    }

    /**
     * 清除状态栏消息
     */
    public void clearConfigNotify(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the shared notification id and then resets the stored configuration through
        // AccountPrefs.resetConfig.
        nm.cancel(200);

        AccountPrefs.getInstance().resetConfig(context);
    }

    /**
     * 显示应用内一键开通对话框
     * @param channel
     */
    private void showConfigDialog(final Context context, final int channel)
    {

        // The channel chooses the gating switch. Any other value leaves isEmailEnabled false, so
        // no request is made.
        boolean isAccountBound = AccountPrefs.getInstance().isAccountBound(context);

        boolean isEmailEnabled = false;
        if (channel == CHANNEL_POWER_ON) {
            isEmailEnabled = AutoFillConfigManager.getInstance().loadConfig(context).isPowerOnEnabled();
        }
        else if (channel == CHANNEL_CHANGE_CARD) {
            isEmailEnabled = AutoFillConfigManager.getInstance().loadConfig(context).isCardChangeEnabled();
        }

        if (!isAccountBound && isEmailEnabled) {

            //查询用户登录记录
            AccountManager.getInstance().reqLoginRecord(context, new CallbackGetLoginRecord() {
                @Override
                public void onCallback(boolean success, String errcode, String errmsg, boolean isLogin, boolean isUseEmailClient) {

                    AppLogger.logInfo("showConfigDialog success = " + success + "  isLogin = " + isLogin + "  isUseEmailClient = " + isUseEmailClient);
                    // Compared with the notification flows, this also requires that the user is
                    // not already using an email client.
                    if (success && !isLogin && !isUseEmailClient) {

                        AccountPrefs.getInstance().setLoggedIn(context);

                        if (channel == CHANNEL_POWER_ON) {
                            AccountManager.getInstance().uploadLogInfo(context, 1);
                        }
                        else if (channel == CHANNEL_CHANGE_CARD) {
                            AccountManager.getInstance().uploadLogInfo(context, 4);
                        }

                        // CLEAR_TASK only has effect together with NEW_TASK. The pair starts
                        // AlertActivity in a fresh task and clears any existing task for it, which
                        // also allows starting from a non-Activity context.
                        Intent i = new Intent(context, AlertActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                    else {

                        if (!TextUtils.isEmpty(errcode)) {
                            if (errcode.equals("210")) {
                                AccountPrefs.getInstance().saveAccountInfo(context, "", "", "");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * pushMsg消息处理，供其他模块调用
     * @param context
     * @param notifyMsg
     */
    public boolean handleMessage(Context context, String notifyMsg) {
        // Expects an object whose "config" field holds a JSON array. For example,
        // {"config":"[{...},{...}]"} yields two objects, and each becomes a PushMessage through
        // MsgFactory. The method returns false if parsing fails, config is missing or empty, or
        // the array is empty. Otherwise it returns true, even if every element produced null.
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
            jsonObject = JSONObjectInstrumentation.init(notifyMsg);

            // optString turns a nested array into its text form, so config can be either a string
            // containing JSON or a real array; both are parsed below.
            String config = jsonObject.optString("config");
            if (!TextUtils.isEmpty(config)) {
                jsonArray = JSONArrayInstrumentation.init(config);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null && jsonArray != null && jsonArray.length() != 0) {

            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements that are not JSON objects come back as null here and are still passed
                // to createMessage. Only a null PushMessage is skipped.
                JSONObject msgObject = jsonArray.optJSONObject(i);
                AppLogger.logInfo("msgObject = " + ((msgObject instanceof JSONObject) ? JSONObjectInstrumentation.toString(msgObject) : String.valueOf(msgObject)));

                final PushMessage message = MsgFactory.getInstance().createMessage(msgObject);
                if (message != null) {
                    MsgController.getInstance().handleMessage(context, message);
                }
            }
        }
        else {
            return false;
        }

        return true;
    }
}
