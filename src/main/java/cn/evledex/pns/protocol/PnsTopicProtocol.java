/*
 * Encodes and decodes a subscription packet whose body is a 12-byte appId followed by a variable
 * payload string, with a 4-byte version at the end. pack sizes data from the payload bytes, and
 * unpack works out the payload size from the length that parseHeader read.
 */
package cn.evledex.pns.protocol;

import cn.evledex.pns.util.ByteCodec;

/**
 * @ClassName: PnsTopicProtocol
 * 
 * @Description: 协议格式: | header(8b) | appId(12b) | payload(nb) | version 标识(4b)|
 */
public class PnsTopicProtocol extends PnsBaseProtocol {
    /** app标识 */
    public String appId;
    /** 订阅数据 */
    public String payload;

    @Override
    public boolean pack() {
        boolean result = false;
        int appLen = 0;

        // getBytes here and new String in unpack both use the platform default charset, so sender
        // and receiver must share it.
        byte[] dataBuffer = payload.getBytes();
        int dataLen = dataBuffer.length;
        appLen = 12;
        // 协议头总共需要8个字节, appId长度, version版本所以需要额外加上4个字节
        this.setCommand(28675);
        // For payload "abc" (3 bytes) the length is 8 + 12 + 3 + 4 = 27.
        this.length = (short) (8 + appLen + dataLen + 4);
        // 分配内存空间
        this.data = new byte[this.length];
        // With a null appId the buffer stays zero-filled and pack returns false, so packMessage
        // adds no header.
        if (appId != null) {
            System.arraycopy(ByteCodec.stringToFixedBytes(appId), 0, data, 8, 12);
            // data内容
            System.arraycopy(dataBuffer, 0, data, 8 + appLen, dataBuffer.length);
            // version 版本在打包的时候添加
            System.arraycopy(ByteCodec.intToBytes(this.getVersion()), 0, data,
                    8 + appLen + dataBuffer.length, 4);
            result = true;
        }
        return result;
    }

    @Override
    public boolean unpack() {

        int appLen = 12;
        int index = 8;
        byte[] appIdBuffer1 = new byte[appLen];
        System.arraycopy(data, index, appIdBuffer1, 0, appLen);
        index += appLen;
        this.appId = ByteCodec.fixedBytesToString(appIdBuffer1);

        // Everything between appId and the trailer is payload: a 27-byte packet gives 27 - 20 - 4
        // = 3 bytes.
        int dataLen = length - index - 4;
        byte[] dataBuffer = new byte[dataLen];
        System.arraycopy(data, index, dataBuffer, 0, dataLen);
        index += dataLen;
        this.payload = new String(dataBuffer);

        // version number check
        byte[] byteBuffer = new byte[4];
        System.arraycopy(data, index, byteBuffer, 0, 4);
        this.setVersion(ByteCodec.bytesToInt(byteBuffer));
        return true;
    }
}
