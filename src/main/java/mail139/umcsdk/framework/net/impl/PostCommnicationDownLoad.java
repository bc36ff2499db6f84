/*
 * Sends an HTTP POST with the entity's send data and streams a 200 response body into the file at
 * the entity's download path. The outcome is reported back on the entity as a small JSON text.
 * send opens the connection, through an HTTP proxy when the proxy info has a host, then adds the
 * entity's headers and writes the UTF-8 body. It unwraps a gzip or deflate response before handing
 * the stream to downloadFile, which calls checkFileValid to recreate the target file before
 * copying. Results are shared through fields on the entity (response code, headers, sentStatus and
 * receiveData), after which decodeReceiveData is called. catchException turns an IOException's
 * message into a sentStatus value.
 */
package mail139.umcsdk.framework.net.impl;

import com.taltavik.agent.android.instrumentation.HttpInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import cn.evledex.automail.framework.io.StringUtils;
import mail139.umcsdk.framework.net.ACommunication;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.NetLogs;
import mail139.umcsdk.framework.net.proxy.NetProxyInfo;
import mail139.umcsdk.framework.net.proxy.NetProxyInfoProxy;

public class PostCommnicationDownLoad extends ACommunication {

    /**
     * Both timeouts are in milliseconds, so 30000 means 30 seconds; send applies them to each new
     * connection.
     */
    private static int DEFAULT_CONNECT_TIMEOUT = 30000;

    private static int DEFAULT_READ_TIMEOUT = 30000;

    public PostCommnicationDownLoad(AEntity mEntity) {
        super(mEntity);
    }

    @Override
    protected void send() throws IOException {
        InputStream in = null;
        System.out.println("robinbegin to send:" + entity.upLoadFilePath);
        OutputStream out = null;
        HttpURLConnection con = null;
        try {
            URL url = new URL(entity.url);
            NetProxyInfo netProxyInfo = NetProxyInfoProxy.getInstance().getNetProxyInfo();
            NetLogs.d_netstep(entity, "PostCommunication", "", "Start->openConn");
            // The proxy is used only when proxy info exists and its host is non-empty; the port is
            // taken as stored.
            if (netProxyInfo != null && !StringUtils.isEmpty(netProxyInfo.host)) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(netProxyInfo.host, netProxyInfo.port));
                con = (HttpURLConnection) HttpInstrumentation.openConnectionWithProxy(url.openConnection(proxy));
            } else {
                con = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
            }
            NetLogs.d_netstep(entity, "PostCommunication", "", "openConn->Send");
            Map<String, String> httpHeaders = entity.httpHeaders;
            if (httpHeaders != null) {
                NetLogs.d_netstep(entity, "PostCommunication", "", "openConn->Send:set header");
                for (String key : httpHeaders.keySet()) {
                    con.addRequestProperty(key, httpHeaders.get(key));
                }
            }
            // Adds gzip and deflate to Accept-Encoding; a compressed body is decompressed below
            // before it is written to the file.
            con.addRequestProperty("Accept-Encoding", "gzip,deflate");
            con.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            con.setReadTimeout(DEFAULT_READ_TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            // getOutputStream connects, so every header, timeout and the POST method must already
            // be set; setDoOutput(true) is required before it for a body to be written.
            out = con.getOutputStream();
            String sendData = entity.getSendData();
            // A null or whitespace-only payload is skipped, which leaves an empty POST body.
            if (sendData != null && !"".equals(sendData.trim())) {
                byte[] bytes = sendData.getBytes("UTF-8");
                out.write(bytes, 0, bytes.length);
                out.flush();
            }

            NetLogs.d_netstep(entity, "PostCommunication", "", "Send->Get");
            // resp stays 0 if getResponseCode throws NumberFormatException, and 0 then takes the
            // non-200 branch below.
            int resp = 0;
            try {
                resp = con.getResponseCode();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            entity.http_ResponseCode = resp;
            // Only exactly 200 reads the body; any other code, including 0 or another 2xx, records
            // ERROR_SERVER and leaves receiveData untouched.
            if (resp != HttpURLConnection.HTTP_OK) {
                entity.sentStatus = "ERROR_SERVER";
            } else {
                entity.receiveHeaders = con.getHeaderFields();

                in = con.getInputStream();
                // The encoding header is compared ignoring case, and any other value passes the
                // stream through raw.
                if ("gzip".equalsIgnoreCase(con.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                } else if ("deflate".equalsIgnoreCase(con.getContentEncoding())) {
                    in = new InflaterInputStream(in);
                }

                String filePath = downloadFile(in, entity.downLoadFilePath);
                // A null path (file not prepared or copy failed) yields {"ReturnCode":999};
                // success yields text such as {"ReturnCode":0,"FilePath":"/data/x.bin"}.
                if (StringUtils.isEmpty(filePath))
                    entity.receiveData = new String("{" + "\"ReturnCode\":999" + "}");
                else
                    entity.receiveData = new String("{" + "\"ReturnCode\":" + 0 + "," + "\"FilePath\":\"" + filePath + "\"" + "}");
                // SUCCESS is set even when the file step failed; that failure is carried only by
                // ReturnCode 999.
                entity.sentStatus = "SUCCESS";
                entity.decodeReceiveData();
            }

            NetLogs.d_netstep(entity, "PostCommunication", "respcode:" + resp, "Get->Finish");
        } finally {
            // Each close is guarded on its own so one failing close still lets the next resource
            // and disconnect run.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    protected void catchException(IOException e) {
        String message = e.getMessage();
        // Classification is by substring of the message; a null message or any other text falls
        // through to ERROR_NET.
        if (message != null && message.indexOf("Connection timed out") > -1) {
            entity.sentStatus = "TIMEOUT";
        } else if (message != null && message.indexOf("Connection refused") > -1) {
            entity.sentStatus = "ERROR_SERVER";
        } else {
            entity.sentStatus = "ERROR_NET";
        }

    }

    /**
     * Always leaves an empty file, deleting any existing one and creating parent directories
     * first. It returns false only when an IOException is thrown; the boolean results of delete,
     * mkdirs and createNewFile are not checked.
     */
    private boolean checkFileValid(File file) {
        boolean isValid = true;
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } else {
                file.delete();
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        } catch (IOException e) {
            isValid = false;
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Returns the absolute path after the whole stream is copied, or null if preparing the file or
     * copying throws. It closes its own file stream but not the input stream, which send closes.
     */
    private String downloadFile(InputStream in, String fileName) {
        File file = new File(fileName);
        OutputStream out = null;
        String localFilePath = null;
        try {
            if (!checkFileValid(file)) {
                return localFilePath;
            }
            out = new FileOutputStream(file);
            int b;
            byte[] buffer = new byte[8192];
            // read returns the count actually filled, or -1 at end, so only the first b bytes of
            // the buffer are written.
            while ((b = in.read(buffer)) != -1) {
                out.write(buffer, 0, b);
            }
            out.flush();
            System.out.println("下载完毕=======");
            localFilePath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return localFilePath;
    }

}
