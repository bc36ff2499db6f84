/*
 * Turns each parsed incoming packet into local effects and, for push messages, into an
 * acknowledgement to send back. PacketReader calls collect for every packet. collect first records
 * the current time as the last heartbeat, then switches on the command code to log, broadcast
 * registration and authentication, or forward a push message. Push message ids are checked against
 * a StringRingBuffer sized 10, so a redelivered message is acknowledged but not handled a second
 * time.
 */
package cn.evledex.pns.connection.net;

import android.content.Context;

import cn.evledex.pns.data.message.OpMessage;
import cn.evledex.pns.notice.NoticeHandler;
import cn.evledex.pns.protocol.PnsBaseProtocol;
import cn.evledex.pns.protocol.PnsMessageCtxProtocol;
import cn.evledex.pns.protocol.PnsTopicProtocol;
import cn.evledex.pns.registration.BroadcastSender;
import cn.evledex.pns.registration.Logger;
import cn.evledex.pns.registration.PushStatePrefs;
import cn.evledex.pns.registration.StringRingBuffer;
import cn.evledex.pns.util.DeviceIdentity;

/**
 * 服务器信息包处理
 * 
 */
public class PacketCollector {

    private final String tag = "PacketCollector";
    private Context context; // 上下文
    /**
     * Lives as long as the collector, which Connection registers once, so the filter persists
     * across reconnects.
     */
    private StringRingBuffer duplicateFilter = new StringRingBuffer(10); // 重复过滤

    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public PacketCollector(Context context) {
        this.context = context;
    }

    /**
     * 处理Push信息
     * 
     * @param packet 消息体
     */
    public void handlePush(PnsBaseProtocol packet) {
        // The cast relies on collect routing only command 3 here, and PacketParser builds that
        // command as a PnsMessageCtxProtocol.
        PnsMessageCtxProtocol msgCtx = (PnsMessageCtxProtocol) packet;
        String msgId = msgCtx.getMsgId();
        // A repeated id is only logged. collect has already built the ack for it.
        if (duplicateFilter.contains(msgId)) {
            Logger.warn(tag, "duplicate Message,msgId = " + msgId);
        } else {
            Logger.debug(tag, "Push data is received,put message to cache");
            // The id is recorded before the message is handed off, so a second delivery during
            // handling is still caught.
            duplicateFilter.add(msgId);
            NoticeHandler.onTransactionMessage(context, msgCtx);
        }
    }

    /**
     * 处理Auth信息
     * 
     * @param packet 消息体
     */
    public void handleAuth(PnsBaseProtocol packet) {
        BroadcastSender.sendRegistered(context);
        BroadcastSender.sendAuthenticated(context);
        // The op message pairs this device's cid with the command code of the auth response, which
        // is 28680.
        String cid = DeviceIdentity.getDeviceCid(context);
        OpMessage op = new OpMessage(cid, packet.getCommand());
        BroadcastSender.sendOpMessage(context, op);
    }

    /**
     * 处理注册
     * 
     * @param packet 消息体
     */
    public void handleLoginResponse(PnsBaseProtocol packet) {
        Logger.debug("PNS_SDK", "Logining First PNS Succeed......");
        BroadcastSender.sendRegistered(context); // 服务链接成功（指注册成功）
    }

    /**
     * 处理收到的数据包，返回需要回复的数据包
     * 
     * @param packet
     */
    public synchronized PnsBaseProtocol collect(PnsBaseProtocol packet) {
        PnsBaseProtocol sendPack = null;

        int command = packet.getCommand();
        // Every incoming packet, not only a heartbeat response, resets the interval that
        // checkHeartbeat measures.
        PushStatePrefs.setHeartbeat(context, System.currentTimeMillis());

        switch (command) {
        case 28676: // Client first registration response
            handleLoginResponse(packet);
            break;

        case 28674: // 服务器返回心跳响应
            Logger.debug("PNS_SDK", "Heart rate response...");
            break;

        case 28680: // 终端操作认证响应
            Logger.debug("PacketCollector", "Terminal login authentication response");
            handleAuth(packet);
            break;

        // The ack echoes the message id as its payload together with the sender's appId. It is
        // built and returned even for duplicates, and PacketReader sends it back through the
        // connection.
        case 3: { // push 消息，向服务器发送Ack并解析处理
            PnsMessageCtxProtocol ctxProtocol = (PnsMessageCtxProtocol) packet;
            PnsTopicProtocol ackProtocol = new PnsTopicProtocol();

            String msgId = ctxProtocol.getMsgId(); // 由Pns发送
            ackProtocol.payload = msgId;
            ackProtocol.appId = ctxProtocol.getAppId();// 客户发送什么，Ack就返回什么
            sendPack = ackProtocol;
            handlePush(packet); // 处理push消息
            break;
        }

        default: {
            Logger.error(tag, "Undefined message category..");
            // Commands without a case here, including the 28677, 28678 and 28679 packets that
            // PacketParser builds, have their data cleared and produce no reply.
            packet.clearData();
            break;
        }
        }

        // Null means there is nothing to send back.
        return sendPack;
    }
}
