/*
 * Turns push messages into Android notifications and broadcasts. showNotification posts a
 * notification whose click and delete actions are broadcast PendingIntents back to this package,
 * each carrying an OpMessage with the CLICK or DELETE code. onNotificationClick reports a title
 * and content through ClickRouter, while onNotificationDelete only logs. Each broadcast method
 * wraps a message in an Intent under the extra key cn.evledex.extra_message. They differ in action
 * and target: this app, the message's package, the package registered for an app id and uid, or
 * any receiver of a module action.
 */
package cn.evledex.pns.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.evledex.pns.protocol.PnsBaseProtocol;
import cn.evledex.pns.protocol.PnsMessageCtxProtocol;
import cn.evledex.pns.data.AOEMessage;
import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.data.message.OpMessage;
import cn.evledex.pns.data.message.PNSMessage;
import cn.evledex.pns.data.message.MessageStatus;
import cn.evledex.pns.data.message.PushMessage;
import cn.evledex.pns.registration.AppRegistry;
import cn.evledex.pns.registration.Logger;
import cn.evledex.pns.report.ClickRouter;

import java.util.concurrent.atomic.AtomicInteger;

public class NoticeHandler {

	/**
	 * Notification ids start at 1000 and rise by one for each posted notification, so a new
	 * notification gets its own id instead of replacing an earlier one.
	 */
	private static final AtomicInteger messageIdCounter = new AtomicInteger(1000);

	public static void showNotification(Context context, int iconId, PushMessage message) {

		// The cast sits outside the try, so a PushMessage that is not an AOEMessage throws
		// ClassCastException to the caller.
		AOEMessage msg = (AOEMessage) message;

		Notification notification = null;

		NotificationManager nm = (NotificationManager) context
				.getApplicationContext().getSystemService(
						Context.NOTIFICATION_SERVICE);

		try {

			// API 16 and up build with Builder.build(). Below API 11, the legacy constructor and
			// setLatestEventInfo are used, with the auto-cancel flag set by hand. APIs 11 to 15
			// use Builder.getNotification(). Each branch sets the same title, text, click intent
			// and delete intent.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				notification = new Notification.Builder(context)
						.setAutoCancel(true)
						.setContentTitle(msg.getTopic())
						.setContentText(msg.getContent())
						.setContentIntent(createClickIntent(context, msg))
						.setDeleteIntent(createDeleteIntent(context, msg))
						.setSmallIcon(iconId)
						.setWhen(System.currentTimeMillis()).build();

			} else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				notification = new Notification(iconId, "",
						System.currentTimeMillis());

				PendingIntent pi = createClickIntent(context, msg);
				notification.deleteIntent = createDeleteIntent(context, msg);

				notification.setLatestEventInfo(context, msg.getTopic(),
						msg.getContent(), pi);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

			} else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				notification = new Notification.Builder(context)
						.setAutoCancel(true)
						.setContentTitle(msg.getTopic())
						.setContentText(msg.getContent())
						.setContentIntent(createClickIntent(context, msg))
						.setDeleteIntent(createDeleteIntent(context, msg))
						.setSmallIcon(iconId)
						.setWhen(System.currentTimeMillis()).getNotification();
			}

			// Any exception while building or posting is only printed, and nothing is posted in
			// that case.
			nm.notify(messageIdCounter.getAndIncrement(), notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onTransactionMessage(Context context,
			PnsBaseProtocol protocol) {
		sendTransaction(context, protocol);
	}

	public static void broadcastToApp(Context context, AOEMessage codecMsg) {
		Intent intent = new Intent("cn.evledex.pns.intent.MESSAGE");
		// Push mode is set to the BROADCAST_HANLDED code before the message is attached, and the
		// Intent is limited to the message's own package.
		codecMsg.setPushMode((byte) MessageStatus.BROADCAST_HANLDED.getCode());
		intent.putExtra("cn.evledex.extra_message", codecMsg);
		intent.setPackage(codecMsg.getPkgName());
		context.getApplicationContext().sendBroadcast(intent);
	}

	public static void broadcastAction(Context context, PNSMessage msg,
			final String action) {
		Intent intent = new Intent(PushAction.intentAction(action));
		intent.putExtra("cn.evledex.extra_message", msg);
		// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in a force-stopped app still get the
		// broadcast.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.setPackage(context.getPackageName());
		context.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Sends the message to another module, in whatever app declares its action.
	 */
	public static void broadcastToModule(Context context, AOEMessage msg, String moduleId) {
		Intent intent = new Intent(PushAction.intentAction(moduleId));
		intent.putExtra("cn.evledex.extra_message", msg);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.getApplicationContext().sendBroadcast(intent);
	}

	public static void onNotificationClick(Context context, String title,
			String content) {

		Logger.debug("NoticeHandler", "notification is click");

		ClickRouter.getInstance(context).reportMessage(title, content);
	}
	
	private static void sendTransaction(Context context,
			PnsBaseProtocol protocol) {
		// Only PnsMessageCtxProtocol is accepted here; any other protocol type throws
		// ClassCastException.
		PnsMessageCtxProtocol p = (PnsMessageCtxProtocol) protocol;
		AOEMessage msg = new AOEMessage().fromSource(p);

		Intent intent = new Intent("cn.evledex.pns.intent.MESSAGE");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		String pkgName = AppRegistry.getInstance(context).findPackageName(p.getAppId(), p.getUid());
		// If no package is registered for this app id and uid, the message goes to this app with
		// bind 0; otherwise it goes to the registered package with bind 1.
		if (TextUtils.isEmpty(pkgName)) {
			intent.setPackage(context.getApplicationContext().getPackageName());
			msg.setBind((byte) 0);
		} else {
			intent.setPackage(pkgName);
			msg.setBind((byte) 1);
		}

		intent.putExtra("cn.evledex.extra_message", msg);
		
		context.getApplicationContext().sendBroadcast(intent);
		
		Logger.debug("NoticeHandler", "Transaction messages sent to complete:");
	}

	/**
	 * Same as broadcastToApp, except that the target is this app's own package rather than the
	 * message's package.
	 */
	public static void broadcastToSelf(Context context, AOEMessage codecMsg) {
		Intent intent = new Intent("cn.evledex.pns.intent.MESSAGE");
		codecMsg.setPushMode((byte) MessageStatus.BROADCAST_HANLDED.getCode());
		intent.putExtra("cn.evledex.extra_message", codecMsg);
		intent.setPackage(context.getApplicationContext().getPackageName());
		context.getApplicationContext().sendBroadcast(intent);
	}

	public static void onNotificationDelete(Context context, String title, String content) {
		Logger.debug("NoticeHandler", "notification is delete");
	}

	private static PendingIntent createClickIntent(Context context, AOEMessage msg) {

		// Click intents come back to this package under the MESSAGE_ACTION action, carrying the
		// message id, the CLICK code and the uid.
		Intent i = new Intent("cn.evledex.pns.intent.MESSAGE_ACTION");
		i.putExtra("cn.evledex.extra_message", new OpMessage(msg.getMsgId(),
				MessageAction.CLICK.getCode(), msg.getUid()));
		i.setPackage(context.getPackageName());

		// Even request codes per message id for clicks, odd ones for deletes, so each notification
		// keeps its own message.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, String.valueOf(msg.getMsgId()).hashCode() * 2, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		return pIntent;
	}

	private static PendingIntent createDeleteIntent(Context context, AOEMessage msg) {

		Intent i = new Intent("cn.evledex.pns.intent.MESSAGE_ACTION");
		i.putExtra("cn.evledex.extra_message", new OpMessage(msg.getMsgId(),
				MessageAction.DELETE.getCode(), msg.getUid()));
		i.setPackage(context.getPackageName());
		
		// For message id 7, the string hash is 55, giving click request code 110 and delete
		// request code 111. If the multiplication overflows, the low bit is kept, so click codes
		// stay even and delete codes odd. FLAG_UPDATE_CURRENT replaces the extras of an existing
		// PendingIntent with the same code.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, String.valueOf(msg.getMsgId()).hashCode() * 2 + 1, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		return pIntent;
	}
}
