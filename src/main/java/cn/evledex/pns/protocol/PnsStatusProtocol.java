/*
 * Encodes and decodes the 25-byte status-setting packet. A 12-byte appId sits at 8, a status byte
 * at 20 and a 4-byte version at 21, with bytes 0–7 left for the base header. It shares the ack and
 * notify layout and differs only in the command code.
 */
package cn.evledex.pns.protocol;

import cn.evledex.pns.util.ByteCodec;

/**
 * @ClassName: PnsStatusProtocol
 * 
 * @Description: 开关状态设置
 */
public class PnsStatusProtocol extends PnsBaseProtocol {

    /** app标识 */
    public String appId;
    /** 状态 */
    public byte status;

    public PnsStatusProtocol() {
    }

    public PnsStatusProtocol(int command, byte[] data) {
        // This constructor leaves sequence at 0 until parseHeader reads it.
        super(command, data);
    }

    @Override
    public boolean pack() {
        setCommand(28679);
        // 25 = 8 header + 12 appId + 1 status + 4 version.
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
