/*
 * Routes incoming push broadcasts by action string, either to the four abstract callbacks a
 * subclass implements or to NoticeHandler helpers. onReceive first stores the application context
 * in RegistrationConfig. An exact message action is decoded into an AOEMessage and dispatched by
 * its push mode. An exact message-action action carries an OpMessage, which is dispatched by its
 * code. Any other action matching the intent prefix goes straight to onComplexMessage.
 */
package cn.evledex.pns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.evledex.pns.data.AOEMessage;
import cn.evledex.pns.data.message.MessageStatus;
import cn.evledex.pns.data.message.OpMessage;
import cn.evledex.pns.data.message.PNSMessage;
import cn.evledex.pns.notice.MessageAction;
import cn.evledex.pns.notice.NoticeHandler;
import cn.evledex.pns.registration.Logger;
import cn.evledex.pns.registration.RegistrationConfig;
import cn.evledex.pns.registration.UserListManager;
import cn.evledex.pns.util.AppInfo;
import cn.evledex.pns.util.ConfigReader;
import cn.evledex.pns.util.DeviceIdentity;

public abstract class MessageReceiver extends BroadcastReceiver {
	private final String TAG = "MessageReceiver";

	/**
	 * 透传消息到达回调
	 * */
    public abstract void onMessageReceived(Context context, PNSMessage message);

    /**
	 * 复合消息匹配成功的消息处理
     * @param context
     * @param message
     */
    public abstract void onComplexMessage(Context context, PNSMessage message);
    /**
     * 初始化绑定成功回调
     * @param resultCode = 0成功
     * **/
    public abstract void onAuth(Context context, String uid, int resultCode);
    /**
     * 通知消息被点击
     * @param context
     * @param msgId
     */
    public abstract void onMessageClicked(Context context, String msgId);

    @Override
    public void onReceive(Context context, Intent intent) {
        // This runs before any branch, so the stored context is set even for actions that are
        // rejected.
        RegistrationConfig.setAppContext(context.getApplicationContext());
        Logger.debug(TAG, "MessageReceiver action is " + intent.getAction());

        // The two exact comparisons must stay ahead of the pattern check, because both action
        // strings also fully match the prefix pattern and would otherwise be routed to
        // onComplexMessage.
        if (intent.getAction().equals("cn.evledex.pns.intent.MESSAGE")) {

            AOEMessage aoeMessage = intent.getParcelableExtra("cn.evledex.extra_message");
            // The parcelled message is decoded with the key from AppInfo.getPnsKey before its push
            // mode is read, so dispatch only ever sees the decoded copy.
            AOEMessage decodedMessage = aoeMessage.decodeContent(AppInfo.getPnsKey(context));

            dispatchMessage(context, decodedMessage);

        } else if (intent.getAction().equals("cn.evledex.pns.intent.MESSAGE_ACTION")) {

            OpMessage opMessage = intent.getParcelableExtra("cn.evledex.extra_message");
            dispatchOpMessage(context, opMessage);

        } else if (intent.getAction().matches("^cn.evledex.pns.intent..{1,}")) //复合消息动作前缀
		{
            PNSMessage backMessage = intent.getParcelableExtra("cn.evledex.extra_message");
			onComplexMessage(context,backMessage);
		}else {
            Logger.debug(TAG, "MessageReceiver action is invalid ");
        }
    }

    /**
     * @param context
     * @param message
     * @category 消息分发
     */
	private void dispatchMessage(Context context, AOEMessage message) {
		Logger.debug(TAG, "notification Message pushMode is: "
				+ message.getPushMode());
		// The integer push mode is mapped through MessageStatus.fromCode, and any mode without its
		// own case is only logged.
		switch (MessageStatus.fromCode(message.getPushMode())) {
		case NORAML:
			Logger.debug(TAG, "receiver a noraml message");
			// A normal message reaches onMessageReceived only if its bind flag is nonzero, its uid
			// is non-empty and that uid is in the stored user list. For example, bind 0 drops the
			// message whatever its uid is.
			if (message.getBind() == 0 || TextUtils.isEmpty(message.getUid())) {
				Logger.debug(TAG, "this message uid is ignore");
				return;
			}
			if (UserListManager.containsUser(context.getApplicationContext(),
					message.getUid())) {
				Logger.debug(TAG, "MessageReceiver uid is success");
				onMessageReceived(context, message);
			} else {
				Logger.debug(TAG, "MessageReceiver uid is ignore");
			}
			break;
		case NOTICE:
			Logger.debug(TAG, "receiver a notice message");
			// A notice is shown as a notification with the configured app icon, and then
			// rebroadcast as an action tagged with the module id.
			NoticeHandler.showNotification(context, ConfigReader.getAppIcon(context), message);
			NoticeHandler.broadcastAction(context,
					message, ConfigReader.getModuleId(context));
			break;
		case BROADCAST:
			Logger.debug(TAG, "receiver a broadcast message");
			NoticeHandler.broadcastToApp(context, message);
			break;
		case COMPLEX:
			Logger.debug(TAG, "receiver a complex message");
			handleComplexMessage(context, message);
			break;

		// Unlike NOTICE, this mode only rebroadcasts the action and shows no notification.
		case BROADCAST_HANLDED:
			Logger.debug(TAG, "receiver need hanlder Broadcast message");
			NoticeHandler.broadcastAction(context,
					message, ConfigReader.getModuleId(context));
			break;
		default:
			Logger.debug(TAG, "receiver a error message,now is not support ");
			break;
		}
	}

    /**
     * 分发抽象行为返回结果的消息
     *
     */
    private void dispatchOpMessage(Context context, OpMessage opMessage) {
        // AUTH always reports resultCode 0, with opMessage.id passed as the uid. BINDED and UNBIND
        // are only logged, and unknown codes do nothing.
        switch (MessageAction.fromCode(opMessage.code)) {
            case AUTH:
                Logger.debug(TAG, "this is a auth message resp");
                // notify the auth message

                onAuth(context, opMessage.id, 0);

                break;
            case BINDED:
                Logger.debug(TAG, "this is a binded message resp");
                break;
            case UNBIND:
                Logger.debug(TAG, "this is a unbind message resp");
                break;
            case CLICK:
                Logger.debug(TAG, "this is a click message resp");
                // resp click message
                onMessageClicked(context, opMessage.id);
                // The subclass callback runs first, and then NoticeHandler gets the id and detail
                // for its own click handling.
                NoticeHandler.onNotificationClick(context, opMessage.id,
                        opMessage.detail);
                break;
            case DELETE:
                Logger.debug(TAG, "this is a delete message resp");
                NoticeHandler.onNotificationDelete(context, opMessage.id,
                        opMessage.detail);
                break;
            default:

                break;
        }

    }
    /**
	 * @param context
	 * @param message
	 * @category 复合匹配模式消息分发
	 */
	private void handleComplexMessage(Context context, AOEMessage message) {

		// The cases are checked in this order. A message with no uid is broadcast back to this
		// app. If no module name is set, the message goes to onMessageReceived. Otherwise the
		// module id is resolved from the message's module serial.
		if (TextUtils.isEmpty(message.getUid())) {
			NoticeHandler.broadcastToSelf(context, message);
		} else if (TextUtils.isEmpty(DeviceIdentity.getModuleName())) {
			onMessageReceived(context, message);
			Logger.debug(TAG, "this is complexMessage mouldle is null");
		} else {
			byte mouldle = message.getModuleSerial();
			Logger.debug(TAG, "this complexMessage mouldle ModuleSerial is "
					+ mouldle);
			// The serial byte becomes a decimal key, so serial 2 looks up property "2". Characters
			// 6 through 17 of that property value, trimmed, form the module id. A value shorter
			// than 18 characters throws StringIndexOutOfBoundsException.
			String mouldleId = DeviceIdentity.getProperty(String.valueOf(mouldle))
					.substring(6, 18).trim();
			if (DeviceIdentity.isInModuleList(mouldleId)) {
				// OK mouldleId is available
				NoticeHandler.broadcastToModule(context, message, mouldleId);
			} else {
				// this app ignore receiver this message
				Logger.debug(TAG, "no this module id ");
			}
		}
	}

}
