/*
 * Encodes and decodes a push message whose fields depend on the protocol version. Version above 1
 * adds uid and reserved; version 3 or more adds an encryption flag, a package name and a module
 * number. pack computes the total length from the field bytes and the version, allocates data, and
 * writes from byte 8 in this order: flag, push mode, appId, message ID, uid, reserved, package
 * name, module number, topic, content, version. unpack first reads the version from the last four
 * bytes, using the length from parseHeader, so the same has* checks select the same fields in the
 * same order.
 */
package cn.evledex.pns.protocol;

import android.text.TextUtils;
import cn.evledex.pns.util.ByteCodec;

/**
 * 具有应用ID 的推送消息格式
 * 
 */
public class PnsMessageCtxProtocol extends PnsBaseProtocol {
    /** 推送消息主题 */
    private String topic;

    /** 应用标识 */
    private String appId;
    /** 推送消息内容 */
    private byte[] ctx;
    /** 是否启用消息加密 */
    private boolean contentEncrypted;

    /** 推送方式 **/
    private byte pushMode;
    /** 消息ID */
    private String msgId;
    /** 目标用户 */
    private String uid;
    /** 预留字段 */
    private String reserved;
    /** 模块号 */
    private byte moduleNumber;
    /** 应用包名 */
    private String pkgName;

    public PnsMessageCtxProtocol() {
    }

    /**
     * Delegating to the base two-argument constructor leaves sequence at 0 until parseHeader reads
     * it.
     */
    public PnsMessageCtxProtocol(int command, byte[] data) {
        super(command, data);
    }

    /**
     * @Description: 设置参数
     * @param @param flags
     * @return void
     * @throws
     */
    private void setParam(int flags) {
        // Only bit 0 of flags counts: flags 3 gives encrypted, flags 2 gives not encrypted.
        if ((flags & 1) > 0) {
            setContentEncrypted(true);
        } else {
            setContentEncrypted(false);
        }
    }

    /**
     * @Description: 设置是否加密，默认不加密
     * @param @param contentEncrypted
     * @return void
     * @throws
     */
    public void setContentEncrypted(boolean contentEncrypted) {
        this.contentEncrypted = contentEncrypted;
    }

    /**
     * @Description: 获取加密flag值
     * @param @return
     * @return byte[]
     * @throws
     */
    private byte[] getEncryptFlag() {
        // Written as a 4-byte int, 1 for encrypted and 0 otherwise, which setParam reads back
        // through bit 0.
        return ByteCodec.intToBytes(isContentEncrypted() ? 1 : 0);
    }

    /**
     * @Description: 是否存在uid字段
     * @param @return
     * @return boolean
     * @throws
     */
    private boolean hasUid() {
        // Version 2 and above carries the uid length byte and its bytes; version 1 packets have
        // neither.
        return version > 1;
    }

    /**
     * @Description: 是否存在对保留字段
     * @param @return
     * @return boolean
     * @throws
     */
    private boolean hasReserved() {
        // Uses the same version rule as hasUid, so uid and reserved always appear together.
        return version > 1;
    }

    /** {@inheritDoc} */
    @Override
    public boolean pack() {
        byte[] topicBuffer = new byte[0];
        byte[] ctxBuffer = new byte[0];
        byte[] uidBuffer = new byte[0];
        byte[] reservedBuffer = new byte[0];
        // The message ID is written in every version, preceded by a one-byte length.
        byte[] msgIdBuffer = ByteCodec.toUtf8Bytes(msgId);
        byte[] pkgNameBuffer = new byte[0];

        // 变长消息ID长度
        length = msgIdBuffer.length;
        // 计算topic字节数
        if (!TextUtils.isEmpty(topic)) {
            topicBuffer = ByteCodec.toUtf8Bytes(topic);
            length += topicBuffer.length;
        }
        // 计算Content字节数
        if (ctx != null) {
            // Sent as the raw bytes, encrypted or not, as unpack reads them.
            ctxBuffer = ctx;
            length += ctxBuffer.length;
        }
        // 计算uid字节数
        if (hasUid() && !TextUtils.isEmpty(uid)) {
            uidBuffer = ByteCodec.toUtf8Bytes(uid);
            length += uidBuffer.length;
        }
        // 计算预留数据域字节数
        if (hasReserved() && !TextUtils.isEmpty(reserved)) {
            reservedBuffer = ByteCodec.toUtf8Bytes(reserved);
            length += reservedBuffer.length;
        }
        // 计算应用包名字节数
        if (hasPkgName() && !TextUtils.isEmpty(pkgName)) {
            pkgNameBuffer = ByteCodec.toUtf8Bytes(pkgName);
            length += pkgNameBuffer.length;
        }

        // 固定字段定长 21
        length += 21;

        // 算上变长字段长度段
        length += (1 + 2 + 4);

        // 增加模块号字段的长度
        if (hasModuleNumber()) {
            length += 1;
        }
        // 增加协议flag字节
        if (hasCtx()) {
            length += 4;
        }
        if (hasUid()) {
            length += 1;
        }
        if (hasReserved()) {
            length += 2;
        }
        if (hasPkgName()) {
            length += 1;
        }
        data = new byte[length];
        int index = 8;

        // An empty appId makes pack return false, so packMessage skips the header and reports
        // failure.
        if (TextUtils.isEmpty(appId))
            return false;

        if (hasCtx()) {
            // 系统加密标识
            System.arraycopy(getEncryptFlag(), 0, data, index, 4);
            index += 4;
        }
        // 推送模式字段
        System.arraycopy(new byte[] { pushMode }, 0, data, index, 1);
        index += 1;
        // appId字段
        System.arraycopy(ByteCodec.stringToFixedBytes(appId), 0, data, index, 12);
        index += 12;
        // 消息ID
        System.arraycopy(new byte[] { (byte) msgIdBuffer.length }, 0, data, index, 1);
        index += 1;
        System.arraycopy(msgIdBuffer, 0, data, index, msgIdBuffer.length);
        index += msgIdBuffer.length;

        // The length prefixes for uid, reserved and package name are written even when the value
        // is empty, so the reader can step over them; only the value bytes are left out.
        if (hasUid()) {
            // uid字节长度
            System.arraycopy(new byte[] { (byte) uidBuffer.length }, 0, data, index, 1);
            index += 1;
            if (uidBuffer.length > 0) {
                System.arraycopy(uidBuffer, 0, data, index, uidBuffer.length);
                index += uidBuffer.length;
            }
        }
        if (hasReserved()) {
            // reserved字段长度
            System.arraycopy(ByteCodec.shortToBytes((short) reservedBuffer.length), 0, data, index, 2);
            index += 2;
            if (reservedBuffer.length > 0) {
                System.arraycopy(reservedBuffer, 0, data, index, reservedBuffer.length);
                index += reservedBuffer.length;
            }
        }
        if (hasPkgName()) {
            // pkgName字段长度
            System.arraycopy(new byte[] { (byte) pkgNameBuffer.length }, 0, data, index, 1);
            index += 1;
            if (pkgNameBuffer.length > 0) {
                System.arraycopy(pkgNameBuffer, 0, data, index, pkgNameBuffer.length);
                index += pkgNameBuffer.length;
            }
        }
        if (hasModuleNumber()) {
            // 模块号字段
            System.arraycopy(new byte[] { moduleNumber }, 0, data, index, 1);
            index += 1;
        }
        // 主题字段
        System.arraycopy(ByteCodec.shortToBytes((short) topicBuffer.length), 0, data, index, 2);
        index += 2;
        System.arraycopy(topicBuffer, 0, data, index, topicBuffer.length);
        index += topicBuffer.length;
        // 内容字段
        System.arraycopy(ctxBuffer, 0, data, index, ctxBuffer.length);
        index += ctxBuffer.length;
        // version number check
        System.arraycopy(ByteCodec.intToBytes(getVersion()), 0, data, index, 4);
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean unpack() {

        // The body starts at 8; with version 3 the flag sits at 8–11 and push mode moves to 12.
        int index = 8;
        // version number check
        byte[] byteBuffer = new byte[4];
        // The version must be known before any has* check below, so it is taken from the trailer
        // first, at an offset that depends entirely on the header length.
        System.arraycopy(data, length - 4, byteBuffer, 0, 4);
        setVersion(ByteCodec.bytesToInt(byteBuffer));
        // 处理加密标识字段
        if (hasCtx()) {
            byte[] flagBuffer = new byte[4];
            // The flag is read at the fixed offset 8 because, when present, it is the first body
            // field.
            System.arraycopy(data, 8, flagBuffer, 0, 4);
            int flags = ByteCodec.bytesToInt(flagBuffer);
            setParam(flags);
            index += 4;
        }

        // 推送模式字段
        byte[] pushModeBuffer = new byte[1];
        System.arraycopy(data, index, pushModeBuffer, 0, 1);
        pushMode = pushModeBuffer[0];
        index += 1;
        // appId字段
        byte[] appIdBuffer = new byte[12];
        System.arraycopy(data, index, appIdBuffer, 0, 12);
        appId = ByteCodec.fixedBytesToString(appIdBuffer);
        index += 12;
        // 消息ID
        byte[] msgIdLengthByteBuffer = new byte[1];
        System.arraycopy(data, index, msgIdLengthByteBuffer, 0, 1);
        index += 1;
        int msgIdLength = msgIdLengthByteBuffer[0];
        byte[] msgIdBuffer = new byte[msgIdLength];
        System.arraycopy(data, index, msgIdBuffer, 0, msgIdLength);
        index += msgIdLength;
        msgId = ByteCodec.toUtf8String(msgIdBuffer);

        // uid字段
        if (hasUid()) {
            byte[] uidLengthByteBuffer = new byte[1];
            System.arraycopy(data, index, uidLengthByteBuffer, 0, 1);
            index += 1;
            int uidLength = uidLengthByteBuffer[0];
            byte[] uidBuffer = new byte[uidLength];
            System.arraycopy(data, index, uidBuffer, 0, uidLength);
            index += uidLength;
            uid = ByteCodec.toUtf8String(uidBuffer);
        }
        // reserved可变长字段
        if (hasReserved()) {
            byte[] reservedLengthByte = new byte[2];
            System.arraycopy(data, index, reservedLengthByte, 0, 2);
            index += 2;
            short reservedLength = ByteCodec.readShort(reservedLengthByte);
            // A zero length leaves reserved as it was rather than setting it to an empty string.
            if (reservedLength > 0) {
                byte[] reservedBuffer = new byte[reservedLength];
                System.arraycopy(data, index, reservedBuffer, 0, reservedLength);
                index += reservedLength;
                reserved = ByteCodec.toUtf8String(reservedBuffer);
            }
        }
        // 包名可变长字段
        if (hasPkgName()) {
            byte[] pkgNameLengthByte = new byte[1];
            System.arraycopy(data, index, pkgNameLengthByte, 0, 1);
            index += 1;
            byte pkgNameLength = pkgNameLengthByte[0];
            byte[] pkgNameBuffer = new byte[pkgNameLength];
            System.arraycopy(data, index, pkgNameBuffer, 0, pkgNameLength);
            index += pkgNameLength;
            pkgName = ByteCodec.toUtf8String(pkgNameBuffer);
        }

        if (hasModuleNumber()) {
            // 模块号字段
            byte[] moduleNumberByte = new byte[1];
            System.arraycopy(data, index, moduleNumberByte, 0, 1);
            moduleNumber = moduleNumberByte[0];
            index += 1;
        }

        // 获取topic内容
        byte[] topicLengthByte = new byte[2];
        System.arraycopy(data, index, topicLengthByte, 0, 2);
        index += 2;
        short topicLength = ByteCodec.readShort(topicLengthByte);
        byte[] topicBuffer = new byte[topicLength];
        System.arraycopy(data, index, topicBuffer, 0, topicLength);
        index += topicLength;
        topic = ByteCodec.toUtf8String(topicBuffer);

        // 得到内容
        byte[] contentByte = new byte[length - index - 4];
        System.arraycopy(data, index, contentByte, 0, length - index - 4);
        index += (length - index - 4);
        // Content is stored as received whether or not it is flagged; callers use
        // isContentEncrypted to tell.
        if (hasCtx() && contentEncrypted) {
            // 加密的内容原样保存
            ctx = contentByte;
        } else {
            ctx = contentByte;
        }
        return true;
    }

    /**
     * @Description: 获取topic
     * @param @return
     * @return String
     * @throws
     */
    public String getTopic() {
        return topic;
    }

    /**
     * @Description: 模块号
     * @param @return
     * @return byte
     * @throws
     */
    public byte getModuleNumber() {
        return moduleNumber;
    }

    /**
     * @Description: 获取消息内容
     * @param @return
     * @return byte[]
     * @throws
     */
    public byte[] getCtx() {
        // Returns the internal array itself, so callers share it with this object.
        return ctx;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * @Description: 获取推送方式
     * @param @return
     * @return byte
     * @throws
     */
    public byte getPushMode() {
        return pushMode;
    }

    /**
     * @return the appId
     */
    public String getAppId() {
        return appId;
    }

    public String getUid() {
        return uid;
    }

    public String getReserved() {
        return reserved;
    }

    /**
     * @Description: ctx 是否是加密
     * @param @return
     * @return boolean
     * @throws
     */
    public boolean isContentEncrypted() {
        return contentEncrypted;
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * 是否具有加密标识字段
     * 
     * @return
     */
    public boolean hasCtx() {
        // For int versions, above 2 is the same test as 3 or more in hasPkgName and
        // hasModuleNumber, so the flag, package name and module number come and go together.
        return this.getVersion() > 2;
    }

    /**
     * 是否具有指定包名
     * 
     * @return
     */
    public boolean hasPkgName() {
        return this.version >= 3;
    }

    /**
     * 是否具有模块号
     * 
     * @return
     */
    public boolean hasModuleNumber() {
        return this.version >= 3;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PNSMessageCtxProtocol [");
        builder.append("appId=");
        builder.append(appId);
        builder.append(",uid=");
        builder.append(uid);
        builder.append(", topic=");
        builder.append(topic);
        builder.append(", ctx=");
        builder.append(ctx);
        builder.append(", pushMode=");
        builder.append(pushMode);
        builder.append(", msgId=");
        builder.append(msgId);
        builder.append(", reserved=");
        builder.append(reserved);
        builder.append(", contentEncrypted=");
        builder.append(contentEncrypted);
        builder.append(", pkgName=");
        builder.append(pkgName);
        builder.append(", moduleNumber=");
        builder.append(moduleNumber);
        builder.append("]");
        return builder.toString();
    }

}
