package cn.evledex.automail.net;

import android.content.Context;

import java.util.UUID;

import cn.evledex.automail.framework.net.IReceiverListener;
import cn.evledex.automail.framework.net.NetRequest;
import cn.evledex.automail.util.DeviceInfo;

/**
 * 带公共参数和签名字段的服务端请求:init给出服务端地址,子类在构造末尾调用buildUrl追加自己的参数
 */
public abstract class ServerRequest extends NetRequest {
    /** SDK版本,签名的第二个后缀 */
    static final String SDK_VERSION = "1.1.21";

    protected Context context;
    protected String imei;
    /** 签名前缀:协议版本、应用包名、消息id */
    protected String signPrefixFirst = "1.0";
    protected String signPrefixSecond;
    /**
     * A fresh 32-character hex id for each request, sent as msgid and also signed.
     */
    protected String signPrefixThird = UUID.randomUUID().toString().replace("-", "");
    /** 签名后缀:时间戳、SDK版本 */
    protected String signSuffixFirst = String.valueOf(System.currentTimeMillis());
    protected String signSuffixSecond = SDK_VERSION;
    protected StringBuilder urlBuilder;
    /** 服务端返回的内容 */
    public String response;

    /**
     * Does not call buildUrl: subclasses set their own fields first.
     */
    public ServerRequest(Context context, IReceiverListener listener) {
        // Field initializers run after this super call and before the lines below, so the signing
        // fields are set before urlBuilder uses them.
        super(listener);
        this.context = context;
        imei = DeviceInfo.getDeviceId(context);
        signPrefixSecond = context.getPackageName();
        // The common parameters go first and in this order; subclasses only append to them.
        urlBuilder = new StringBuilder(url).append("?version=").append(signPrefixFirst)
                .append("&appid=").append(urlEncode(signPrefixSecond)).append("&msgid=").append(signPrefixThird)
                .append("&timestamp=").append(signSuffixFirst).append("&sdkversion=").append(signSuffixSecond);
    }

    protected abstract void buildUrl();

    @Override
    protected void buildRequest() {
    }

    @Override
    public void parseResponse() {
    }

    @Override
    public String getPath() {
        // url holds the full query only after buildUrl has replaced it.
        return url;
    }
}
