package cn.evledex.pns.protocol;

/**
 * @ClassName: PnsPingProtocol
 * 
 * @Description: 保活
 */
public class PnsPingProtocol extends PnsBaseProtocol {

    /**
     * @notes: 客户端发ping给推送服务器时调用该函数
     */
    public PnsPingProtocol() {
        // Both constructors use the same command; only the server-reply form carries data.
        this.command = 28680;
    }

    /**
     * @notes: 服务器回复ping包时调用该函数
     */
    public PnsPingProtocol(byte[] data) {
        this.command = 28680;
        this.data = data;
    }

}
