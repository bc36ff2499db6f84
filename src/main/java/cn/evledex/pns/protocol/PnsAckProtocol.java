/*
 * Encodes and decodes the fixed 25-byte acknowledgement packet. pack writes a 12-byte appId at 8,
 * a status byte at 20 and a 4-byte version at 21, and unpack reads the same offsets. Bytes 0–7 are
 * left for the header, which the base class packMessage and parseMessage write and read around
 * these calls.
 */
package cn.evledex.pns.protocol;

import cn.evledex.pns.util.ByteCodec;

/**
 * @ClassName: PnsAckProtocol
 * 
 * @Description: 消息回执
 */
public class PnsAckProtocol extends PnsBaseProtocol {

    /** app标识 */
    private String appId;
    /** 状态 */
    private byte status;

    public PnsAckProtocol() {
    }

    /**
     * Setting the fields directly still runs the implicit no-argument base constructor, so this
     * object also takes a fresh sequence number.
     */
    public PnsAckProtocol(int command, byte[] data) {
        this.command = command;
        this.data = data;
    }

    @Override
    public boolean pack() {
        setCommand(28678);
        length = 25;
        data = new byte[length];
        System.arraycopy(ByteCodec.stringToFixedBytes(appId), 0, data, 8, 12);
        System.arraycopy(new byte[] { status }, 0, data, 20, 1);
        // version number check
        System.arraycopy(ByteCodec.intToBytes(version), 0, data, 21, 4);
        return true;
    }

    @Override
    public boolean unpack() {
        byte[] idBuffer = new byte[12];
        System.arraycopy(data, 8, idBuffer, 0, 12);
        appId = ByteCodec.fixedBytesToString(idBuffer);
        byte[] statusByte = new byte[1];
        System.arraycopy(data, 20, statusByte, 0, 1);
        status = statusByte[0];
        // version number check
        byte[] verBuffer = new byte[4];
        System.arraycopy(data, 21, verBuffer, 0, 4);
        setVersion(ByteCodec.bytesToInt(verBuffer));

        return true;
    }

}
