/*
 * Receives the reply of the scan request that UmcResponseParser.authenticate starts, and hands it
 * on. The body is cast to UmcAuthEntity, and its responseData is stored in the shared parser's
 * responseXml before parseResponse reads it. A null reply reports a scan failure. Any exception,
 * including a failed cast, reports the generic authentication failure; both reports use code "-1".
 */
package cn.evledex.maillauncher.login;

import android.util.Log;

import cn.evledex.task.DataReceiver;
import cn.evledex.task.ReceivedBody;
import cn.evledex.maillauncher.callback.ResultCallback;
import cn.evledex.maillauncher.request.UmcAuthEntity;

class ScanResultHandler implements DataReceiver
{
    final UmcResponseParser parser;
    final ResultCallback callback;
    
    ScanResultHandler(UmcResponseParser parser, ResultCallback callback)
    {
        this.parser = parser;
        this.callback = callback;
    }
    
    @Override
    public void onReceive(ReceivedBody body)
    {
        try
        {
            UmcAuthEntity umcAuthEntity = (UmcAuthEntity) body;

            parser.responseXml = umcAuthEntity.responseData;
            Log.d("UMCAuthenticationUtils",
                    "Response XML Data received: " + (parser.responseXml != null));
            if (parser.responseXml == null)
            {
                callback.onError("-1", "二维码扫描失败");
            }
            else
            {
                parser.parseResponse(callback);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            callback.onError("-1", "身份验证失败，请稍后重试");
        }
    }
}
