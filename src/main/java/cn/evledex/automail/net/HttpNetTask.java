package cn.evledex.automail.net;

import com.taltavik.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.evledex.automail.framework.io.StreamUtils;
import cn.evledex.automail.framework.net.NetConstants;
import cn.evledex.automail.framework.net.NetLogger;
import cn.evledex.automail.framework.net.NetTask;

/**
 * 以GET发送请求,参数都在地址中;200的内容交给请求,其他状态为服务端错误
 */
class HttpNetTask extends NetTask {
    /**
     * 30 000 ms, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30 * 1000;

    HttpNetTask(ServerRequest request) {
        super(request);
    }

    @Override
    protected void send() throws IOException {
        NetLogger.logRequest(request, "HttpNetTask", "", "openConn");
        HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(
                new URL(request.getPath()).openConnection());
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // getResponseCode sends the GET request; no body is written.
            request.code = conn.getResponseCode();
            if (request.code == HttpURLConnection.HTTP_OK) {
                ((ServerRequest) request).response = new String(StreamUtils.readAll(conn.getInputStream()), "UTF-8");
                request.parseResponse();
                request.sentStatus = NetConstants.SENT_STATUS_SUCCESS;
            } else {
                // A non-200 status leaves response null; BaseReceiver reads response only on
                // success.
                request.sentStatus = NetConstants.SENT_STATUS_ERROR_SERVER;
            }
            NetLogger.logRequest(request, "HttpNetTask", "respcode:" + request.code, "finish");
        } finally {
            // Disconnect runs on every path, including exceptions thrown while reading.
            conn.disconnect();
        }
    }

    @Override
    protected void onError(IOException e) {
        String msg = e.getMessage();
        request.errorMessage = msg;
        // The status is chosen from the exception message text; a null message counts as a network
        // error.
        if (msg != null && msg.contains("timed out")) {
            request.sentStatus = NetConstants.SENT_STATUS_TIMEOUT;
        } else if (msg != null && msg.contains("refused")) {
            request.sentStatus = NetConstants.SENT_STATUS_ERROR_SERVER;
        } else {
            request.sentStatus = NetConstants.SENT_STATUS_ERROR_NET;
        }
    }
}
