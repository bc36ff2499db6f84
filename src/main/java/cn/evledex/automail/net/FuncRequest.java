package cn.evledex.automail.net;

import android.content.Context;

import cn.evledex.automail.framework.digest.Md5Utils;
import cn.evledex.automail.framework.net.IReceiverListener;
import cn.evledex.automail.util.ServerConfig;

/**
 * 一次服务端调用:func名和按序的参数;code为前缀、参数值、后缀和签名密钥的MD5大写
 */
class FuncRequest extends ServerRequest {
    /**
     * Appended last to the signed string and never sent in the URL.
     */
    private static final String SIGN_KEY = "12345678";
    private final String func;
    private final String[] params;

    /**
     * @param params 参数名和值交替排列
     */
    FuncRequest(Context context, IReceiverListener listener, String func, String... params) {
        super(context, listener);
        this.func = func;
        this.params = params;
        // The tag names the worker thread in NetRequest.send.
        tag = func;
        // Called here, after func and params are set; the superclass constructor runs before these
        // fields exist.
        buildUrl();
    }

    @Override
    protected void init() {
        url = ServerConfig.baseUrl;
    }

    @Override
    protected void buildUrl() {
        urlBuilder.append("&imei=").append(urlEncode(imei)).append("&func=").append(func);
        StringBuilder signed = new StringBuilder(signPrefixFirst).append(signPrefixSecond).append(signPrefixThird);
        // Names and values are read in pairs, so a trailing name with no value is dropped. A null
        // value is both sent and signed as "".
        for (int i = 0; i + 1 < params.length; i += 2) {
            String value = params[i + 1] == null ? "" : params[i + 1];
            urlBuilder.append('&').append(params[i]).append('=').append(urlEncode(value));
            // Only the raw values are signed, in argument order; names are not signed and nothing
            // is URL-encoded here. For example, ("type","1","errmsg","x") signs prefixes + "1x" +
            // suffixes.
            signed.append(value);
        }
        signed.append(signSuffixFirst).append(signSuffixSecond).append(SIGN_KEY);
        url = urlBuilder.append("&code=").append(Md5Utils.md5HexUpper(signed.toString())).toString();
    }
}
