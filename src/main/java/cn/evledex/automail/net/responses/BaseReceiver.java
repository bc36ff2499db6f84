package cn.evledex.automail.net.responses;

import org.json.JSONException;
import org.json.JSONObject;

import cn.evledex.automail.framework.net.IReceiverListener;
import cn.evledex.automail.framework.net.NetConstants;
import cn.evledex.automail.framework.net.NetRequest;
import cn.evledex.automail.net.ServerRequest;

/**
 * 解析服务端的JSON应答:resultCode为"0"即成功,desc为说明;发送失败时resultCode为发送状态
 */
public class BaseReceiver implements IReceiverListener {
    protected boolean success;
    protected String resultCode;
    protected String desc;
    /** 整个应答,供读取其他字段 */
    protected JSONObject data = new JSONObject();

    @Override
    public void onReceive(NetRequest request) {
        if (NetConstants.SENT_STATUS_SUCCESS.equals(request.sentStatus)) {
            try {
                data = new JSONObject(((ServerRequest) request).response);
                resultCode = data.optString("resultCode");
                desc = data.optString("desc");
                // Only the string "0" is success; a missing resultCode reads as "" and counts as
                // failure.
                success = "0".equals(resultCode);
            } catch (JSONException e) {
                // A 200 body that cannot be parsed is reported as a server error, with the parser
                // message as desc.
                resultCode = NetConstants.SENT_STATUS_ERROR_SERVER;
                desc = e.getMessage();
            }
        } else {
            resultCode = request.sentStatus;
            desc = request.errorMessage;
        }
    }
}
