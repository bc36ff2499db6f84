package cn.evledex.pns.protocol;

/**
 * @ClassName: PnsHeartbeatProtocol
 * 
 * @Description: 心跳包
 */
public class PnsHeartbeatProtocol extends PnsBaseProtocol {

    /**
     * 请求心跳包, 只含4字节头部
     */
    public PnsHeartbeatProtocol() {
        // Header only: length 4 and command 2, so packHeader writes no sequence.
        this.data = new byte[4];
        this.command = 2;
        this.length = 4;
    }

    /**
     * 反序列化协议
     * 
     * @param command
     *            命令字
     * @param data
     *            序列化后的包
     */
    public PnsHeartbeatProtocol(int command, byte[] data) {
        super(command, data);
    }

}
