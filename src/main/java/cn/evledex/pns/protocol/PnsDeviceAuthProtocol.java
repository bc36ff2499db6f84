/*
 * Builds and reads the device authentication packet. After the 8-byte header come a 12-byte appId,
 * a 20-byte sign, a one-byte deviceId length, the deviceId bytes and a 4-byte version. Because
 * deviceId varies in size, the total length is 45 plus its byte count. unpack finds the version at
 * the end through the length that parseHeader read.
 */
package cn.evledex.pns.protocol;

import cn.evledex.pns.util.ByteCodec;

/**
 * @ClassName: PnsDeviceAuthProtocol
 * 
 * @Description: 设备鉴权
 */
public class PnsDeviceAuthProtocol extends PnsBaseProtocol {

    /** app标识 */
    private String appId;
    /** 签名 */
    private String sign;
    /** 设备标识 */
    private String deviceId;

    public PnsDeviceAuthProtocol() {
        this.command = 8;
    }

    /**
     * Sets the command code here because no base constructor that takes one is called; the
     * implicit base constructor still assigns a sequence.
     */
    public PnsDeviceAuthProtocol(byte[] data) {
        this.command = 8;
        this.data = data;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public boolean pack() {
        // 45 = 8 header + 12 appId + 20 sign + 1 id length + 4 version; for deviceId "abc" (3
        // bytes) length becomes 48 and the version lands at bytes 44–47.
        length = 45;
        // appId 12 bytes, sign 20 bytes, deviceIdLength 1 bytes
        byte idLength = (byte) ByteCodec.toUtf8Bytes(deviceId).length;
        length += idLength;
        data = new byte[length];
        // appId
        System.arraycopy(ByteCodec.stringToFixedBytes(appId), 0, data, 8, 12);
        // sign
        System.arraycopy(ByteCodec.stringToFixedBytes(sign), 0, data, 20, 20);
        // device id
        System.arraycopy(new byte[] { idLength }, 0, data, 40, 1);
        System.arraycopy(deviceId.getBytes(), 0, data, 41, idLength);
        // version number check
        System.arraycopy(ByteCodec.intToBytes(getVersion()), 0, data, 41 + idLength, 4);

        return true;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public boolean unpack() {

        // version number check
        byte[] verBuffer = new byte[4];
        // The version is read first from the last four bytes, found through length, which
        // parseHeader must already have set.
        System.arraycopy(data, length - 4, verBuffer, 0, 4);
        setVersion(ByteCodec.bytesToInt(verBuffer));
        // appId
        byte[] appIdBuffer = new byte[12];
        System.arraycopy(data, 8, appIdBuffer, 0, 12);
        appId = ByteCodec.fixedBytesToString(appIdBuffer);
        // sign
        byte[] signBuffer = new byte[20];
        System.arraycopy(data, 20, signBuffer, 0, 20);
        sign = ByteCodec.fixedBytesToString(signBuffer);
        // device id
        byte[] idLength = new byte[1];
        System.arraycopy(data, 40, idLength, 0, 1);
        // The length byte at offset 40 decides how many deviceId bytes are taken from offset 41
        // onward.
        byte[] deviceIdBuffer = new byte[idLength[0]];
        System.arraycopy(data, 41, deviceIdBuffer, 0, idLength[0]);
        deviceId = ByteCodec.toUtf8String(deviceIdBuffer);
        return true;
    }

    /**
     * 设置appId
     * 
     * @param appId
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PNSDeviceAuthProtocol [");
        builder.append("appId=");
        builder.append(appId);
        builder.append(", sign=");
        builder.append(sign);
        builder.append(", deviceId=");
        builder.append(deviceId);
        builder.append(", ver=");
        builder.append(version);
        builder.append("]");
        return builder.toString();
    }

}
