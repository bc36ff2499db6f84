package cn.evledex.pns.protocol;

import cn.evledex.pns.util.ByteCodec;

/**
 * @ClassName: PnsRegisterProtocol
 * 
 * @Description: 设备注册
 */
public class PnsRegisterProtocol extends PnsBaseProtocol {

    /** app标识 */
    public String appId;
    /** 设备标识 */
    public String deviceId;
    /** 注册标识状态 */
    public byte flag;

    public PnsRegisterProtocol() {
    }

    public PnsRegisterProtocol(int command, byte[] data) {
        this.command = command;
        this.data = data;
    }

    @Override
    public boolean pack() {
        // Layout: 8-byte header, flag at 8, 12-byte appId at 9, 12-byte deviceId at 21 only when
        // flag is 1, then a 4-byte version. Length is 25 without deviceId, 25 + 12 = 37 with it.
        setCommand(28676);
        length = 25;
        if (flag == 1)
            length += 12;
        data = new byte[length];
        // field flag
        System.arraycopy(new byte[] { flag }, 0, data, 8, 1);
        // field appId of 12 bytes
        System.arraycopy(ByteCodec.stringToFixedBytes(appId), 0, data, 9, 12);

        int index = 21;
        // field deviceId of 12 bytes
        if (flag == 1) {
            System.arraycopy(ByteCodec.stringToFixedBytes(deviceId), 0, data, index, 12);
            index += 12;
        }
        // version number check
        System.arraycopy(ByteCodec.intToBytes(version), 0, data, index, 4);
        // Index ends at length here (25 or 37); nothing reads it afterwards.
        index += 4;
        return true;
    }

    @Override
    public boolean unpack() {
        byte[] flagBuffer = new byte[1];
        System.arraycopy(data, 8, flagBuffer, 0, 1);
        flag = flagBuffer[0];

        byte[] appIdBuffer = new byte[12];
        System.arraycopy(data, 9, appIdBuffer, 0, 12);
        appId = ByteCodec.fixedBytesToString(appIdBuffer);
        // The deviceId is only present, and only read, when flag is 1, mirroring pack.
        if (flag == 1) {
            byte[] deviceIdBuffer = new byte[12];
            System.arraycopy(data, 21, deviceIdBuffer, 0, 12);
            deviceId = ByteCodec.fixedBytesToString(deviceIdBuffer);
        }
        // version number check
        byte[] verBuffer = new byte[4];
        // Version is read from the packet's end, so this relies on length having been set by
        // parseHeader before unpack.
        System.arraycopy(data, length - 4, verBuffer, 0, 4);
        setVersion(ByteCodec.bytesToInt(verBuffer));

        return true;
    }
}
