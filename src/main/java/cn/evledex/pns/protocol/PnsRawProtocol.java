/*
 * Holds a received packet as a copied array, rejecting null, without reading body fields.
 */
package cn.evledex.pns.protocol;

/**
 * @ClassName: PnsRawProtocol
 * 
 * @Description: 不关心数据格式的协议
 */
public class PnsRawProtocol extends PnsBaseProtocol {

    public PnsRawProtocol(byte[] data) {
        super(data);
    }

}
