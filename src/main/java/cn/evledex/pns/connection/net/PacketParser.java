/*
 * Builds a protocol object from one complete frame, reading the command code at byte offset 2, and
 * then lets that object parse itself. PacketReader passes each frame here and dispatches the
 * result. A null result means the command is unknown or the protocol rejected the frame, and
 * dispatchPacket ignores null.
 */
package cn.evledex.pns.connection.net;

import cn.evledex.pns.protocol.PnsAckProtocol;
import cn.evledex.pns.protocol.PnsBaseProtocol;
import cn.evledex.pns.protocol.PnsMessageCtxProtocol;
import cn.evledex.pns.protocol.PnsNotifyProtocol;
import cn.evledex.pns.protocol.PnsPingProtocol;
import cn.evledex.pns.protocol.PnsRawProtocol;
import cn.evledex.pns.protocol.PnsRegisterProtocol;
import cn.evledex.pns.protocol.PnsStatusProtocol;
import cn.evledex.pns.util.ByteCodec;

/**
 * 数据包解析器
 * 
 * @param buffers 字节缓存
 */
public class PacketParser {

    public static PnsBaseProtocol parse(byte[] buffers) {

        PnsBaseProtocol protocol = null;
        try {
            // The cast to short keeps every listed code, since the largest, 28680, is below 32767
            // and so still matches the int case labels.
            short command = (short) ByteCodec.readShortAt(buffers, 2); // 解析出命令码
            switch (command) {
            case 28676:
                protocol = new PnsRegisterProtocol(command, buffers);
                break;
            case 28674:
                protocol = new PnsPingProtocol(buffers);
                break;
            case 3:
                protocol = new PnsMessageCtxProtocol(command, buffers);
                break;
            case 28677:
                protocol = new PnsAckProtocol(command, buffers);
                break;
            case 28678:
                protocol = new PnsNotifyProtocol(command, buffers);
                break;
            case 28679:
                protocol = new PnsStatusProtocol(command, buffers);
                break;
            case 28680:
                protocol = new PnsRawProtocol(buffers);
                break;

            // An unknown code leaves protocol null.
            default:
                break;
            }

            return protocol != null && true == protocol.parseMessage() ? protocol : null;
        } catch (Exception e) {
            // Exceptions from building or parsing propagate to readLoop, which treats them as a
            // connection error and calls onError.
            throw e;
        }
    }

}
