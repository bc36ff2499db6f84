/*
 * Builds the request URL that asks the server for push info for this device. The constructor
 * gathers the IMSI and device build data, then buildUrl appends them as query parameters. The
 * mobile number and IMSI are DES-encrypted and brand, model and OS version are URL-encoded,
 * followed by an uppercase MD5 code over the raw values wrapped in sign prefixes and suffixes.
 */
package cn.evledex.automail.lottery.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.evledex.automail.autofill.AccountPrefs;
import cn.evledex.automail.framework.digest.Md5Utils;
import cn.evledex.automail.logging.AppLogger;
import cn.evledex.automail.net.ServerRequest;
import cn.evledex.automail.util.DesCipher;
import cn.evledex.automail.util.ServerConfig;
import cn.evledex.automail.util.TelephonyHelper;
import cn.evledex.automail.framework.net.IReceiverListener;

public class PnsInfoRequest extends ServerRequest {

    private String mobileNumber;
    private String imsi;
    private int serverGen;
    private String uid;
    private int type;
    private String brand;
    private String model;
    private String systemVersion;

    public PnsInfoRequest(Context context, String uid, int serverGen, IReceiverListener listener) {
        super(context, listener);
        this.serverGen = serverGen;
        this.uid = uid;
        type = 2;

        // 获取手机imsi信息
        try {
            imsi = TelephonyHelper.getInstance(context).getSubscriberId();
        } catch (SecurityException e) {
            // 缺少权限就使用备选方案
            imsi = AccountPrefs.getInstance().getNotifyPackage(context);
        }

        brand = Build.BRAND;
        model = Build.MODEL;
        systemVersion = Build.VERSION.RELEASE;

        // buildUrl runs last because it reads every field set above; mobileNumber is never
        // assigned, so it stays null and is sent as an empty value.
        buildUrl();
    }

    @Override
    protected void init() {
        // Called from the NetRequest constructor before this class's fields are set, so only the
        // base URL is chosen here.
        url = ServerConfig.baseUrl;
    }

    @Override
    protected void buildUrl() {
        try {
            // 添加手机imei
            urlBuilder.append("&imei=");
            // imei is appended as it is, without encryption or URL encoding.
            urlBuilder.append(imei);
            // 用于重要信息加密
            DesCipher desCipher = new DesCipher();
            urlBuilder.append("&func=UAGetPnsInfo");
            // 添加空的手机号
            urlBuilder.append("&mobilenumber=");
            urlBuilder.append(TextUtils.isEmpty(mobileNumber) ? "" : desCipher.encrypt(mobileNumber));
            // 添加Imsi信息
            urlBuilder.append("&imsi=");
            // Unlike the mobile number, imsi is encrypted without an empty check.
            urlBuilder.append(desCipher.encrypt(imsi));
            //是否为服务端自动生成账号
            urlBuilder.append("&isServerGen=");
            urlBuilder.append(serverGen);
            //用户服务端生成的uid
            urlBuilder.append("&uid=");
            urlBuilder.append(uid);

            urlBuilder.append("&mobileBrand=");
            // Build values may contain spaces or reserved characters, so they are percent-encoded
            // here, while the signature below uses the raw values.
            urlBuilder.append(urlEncode(brand));
            urlBuilder.append("&mobileModel=");
            urlBuilder.append(urlEncode(model));
            urlBuilder.append("&mobileSystem=");
            urlBuilder.append(urlEncode(systemVersion));

            urlBuilder.append("&code=");
            // The signed string joins, in this order, the three sign prefixes, the mobile number,
            // imsi, imei, brand, model, OS version, two suffixes and a fixed literal, so any
            // change of order or content changes the code. The isEmpty guard matters because
            // appending a null String adds the four letters "null", while the guard contributes
            // "".
            urlBuilder.append(Md5Utils.md5HexUpper(new StringBuilder().append(signPrefixFirst).append(signPrefixSecond)
                    .append(signPrefixThird).append(TextUtils.isEmpty(mobileNumber) ? "" : mobileNumber).append(imsi)
                    .append(imei).append(brand).append(model).append(systemVersion).append(signSuffixFirst)
                    .append(signSuffixSecond).append("12345678").toString()));
            url = urlBuilder.toString();
            AppLogger.logInfo("url = " + url);
        } catch (Exception e) {
            // 加密或签名失败:不发送残缺的地址,发送时报错并回调失败
            AppLogger.logError("PnsInfoRequest", "buildUrl failed: " + e);
            url = null;
        }
    }

}
