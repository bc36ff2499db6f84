/*
 * Sends an HTTP POST whose body is the entity's send data followed by one multipart file part when
 * an upload path is set. A 200 response is stored in the entity as UTF-8 text. send configures
 * chunked streaming and a multipart Content-Type with a fixed boundary, then writes the payload
 * and calls upLoadFile. upLoadFile frames the file bytes with the part header from
 * getFileUpload_prefix and the closing delimiter from getFileUpload_suffix. On 200 the body is
 * gunzipped or read raw through StreamUtils, depending on the response headers. Results, status
 * and response code go to shared entity fields before decodeReceiveData is called. catchException
 * maps IOException messages to a status.
 */
package mail139.umcsdk.framework.net.impl;

import com.taltavik.agent.android.instrumentation.HttpInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import cn.evledex.automail.framework.io.StreamUtils;
import cn.evledex.automail.framework.io.StringUtils;
import mail139.umcsdk.framework.net.ACommunication;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.NetLogs;
import mail139.umcsdk.framework.net.proxy.NetProxyInfo;
import mail139.umcsdk.framework.net.proxy.NetProxyInfoProxy;

public class PostCommnicationUpLoad extends ACommunication {

    /**
     * Part delimiters are this value prefixed with "--", and the closing delimiter also ends with
     * "--", as MP_BOUNDARY and END_MP_BOUNDARY build.
     */
    private static final String BOUNDARY = "7cd4a6d158c";

    private static final String END_LINE = "\r\n";

    private static final String MP_BOUNDARY = "--" + BOUNDARY;

    private static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";

    private static final String MULTIPART_FORM_DATA = "multipart/form-data";

    private static int DEFAULT_CONNECT_TIMEOUT = 30 * 1000;

    private static int DEFAULT_READ_TIMEOUT = 30 * 1000;

    public PostCommnicationUpLoad(AEntity mEntity) {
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
            if (netProxyInfo != null && !StringUtils.isEmpty(netProxyInfo.host)) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(netProxyInfo.host, netProxyInfo.port));
                con = (HttpURLConnection) HttpInstrumentation.openConnectionWithProxy(url.openConnection(proxy));
            } else {
                con = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
            }
            // Chunked mode with 128 KB (131072-byte) chunks lets the body stream without a
            // Content-Length, so the file size need not be known first; it must be set before the
            // connection opens.
            con.setChunkedStreamingMode(128 * 1024);
            NetLogs.d_netstep(entity, "PostCommunication", "", "openConn->Send");
            Map<String, String> httpHeaders = entity.httpHeaders;
            if (httpHeaders != null) {
                NetLogs.d_netstep(entity, "PostCommunication", "", "openConn->Send:set header");
                for (String key : httpHeaders.keySet()) {
                    con.addRequestProperty(key, httpHeaders.get(key));
                }
            }
            // This Content-Type is added after the entity headers, and its boundary must match the
            // delimiters written by getFileUpload_prefix and getFileUpload_suffix.
            con.addRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
            con.addRequestProperty("Accept-Encoding", "gzip,deflate");
            con.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            con.setReadTimeout(DEFAULT_READ_TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            out = con.getOutputStream();
            String sendData = entity.getSendData();
            // 发送普通请求参数
            if (sendData != null && !"".equals(sendData.trim())) {
                byte[] bytes = sendData.getBytes("UTF-8");
                out.write(bytes, 0, bytes.length);
                out.flush();
            }

            System.out.println("robincommucation:" + entity.upLoadFilePath);
            // With no upload path, no delimiter lines are written, although the Content-Type still
            // declares multipart.
            if (entity.upLoadFilePath != null)
                upLoadFile(out, entity.upLoadFilePath);

            NetLogs.d_netstep(entity, "PostCommunication", "", "Send->Get");
            // resp stays 0 if getResponseCode throws NumberFormatException, which sends control to
            // the ERROR_SERVER branch.
            int resp = 0;
            try {
                resp = con.getResponseCode();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            entity.http_ResponseCode = resp;
            if (resp != HttpURLConnection.HTTP_OK) {
                entity.sentStatus = "ERROR_SERVER";
            } else {
                entity.receiveHeaders = con.getHeaderFields();
                in = con.getInputStream();
                byte[] b = null;
                boolean gzip = false;
                // check for gzip
                String headerStr = entity.receiveHeaders.toString();
                if (headerStr != null && headerStr.toUpperCase().indexOf("CONTENT-ENCODING=[GZIP]") != -1) {
                    gzip = true;
                }
                if (gzip) {
                    b = StreamUtils.gunzip(in);
                } else {
                    b = StreamUtils.readAll(in);
                }
                // A null result from StreamUtils is treated as an empty body, so receiveData
                // becomes an empty string.
                if (b == null) {
                    b = new byte[] {};
                }
                entity.receiveData = new String(b, "UTF-8");
                entity.sentStatus = "SUCCESS";
                entity.decodeReceiveData();
            }

            NetLogs.d_netstep(entity, "PostCommunication", "respcode:" + resp, "Get->Finish");
        } finally {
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
        if (message != null && message.indexOf("Connection timed out") > -1) {
            entity.sentStatus = "TIMEOUT";
        } else if (message != null && message.indexOf("Connection refused") > -1) {
            entity.sentStatus = "ERROR_SERVER";
        } else {
            entity.sentStatus = "ERROR_NET";
        }

    }

    /**
     * For "/sdcard/a/photo.jpg" this returns "--7cd4a6d158c", CRLF, the Content-Disposition line
     * with name "file" and filename "photo.jpg", CRLF, "Content-Type: application/octet-stream",
     * then a blank line that ends the part headers. Only the last path segment is sent.
     */
    private String getFileUpload_prefix(String filePath) {
        StringBuilder sb = new StringBuilder();
        sb.append(MP_BOUNDARY).append(END_LINE);
        sb.append("Content-Disposition: form-data; ").append("name=\"file\"; ");
        sb.append("filename=\"").append(new File(filePath).getName()).append("\"");
        sb.append(END_LINE);
        String contentType = "application/octet-stream";
        sb.append("Content-Type: ").append(contentType);
        sb.append(END_LINE);
        sb.append(END_LINE);
        return sb.toString();
    }

    /**
     * Ends the part with the CRLF that precedes the closing delimiter, then the delimiter.
     */
    private String getFileUpload_suffix(String filePath) {
        StringBuilder sb = new StringBuilder();
        sb.append(END_LINE);
        sb.append(END_MP_BOUNDARY);
        return sb.toString();
    }

    /**
     * Writes the prefix, then the file in 8 KB chunks, then the suffix. A missing file or a failed
     * write fails the send, so a truncated body is never taken for an upload.
     */
    private void upLoadFile(OutputStream out, String filePath) throws IOException {
        InputStream in = null;
        try {
            // getBytes() without a charset uses the platform default, so the bytes of a non-ASCII
            // file name depend on it.
            out.write(getFileUpload_prefix(filePath).getBytes());
            in = new FileInputStream(filePath);
            int b;
            int allb = 0;
            byte[] buffer = new byte[8192];
            // Only the b bytes actually read are written, so a short final read does not resend
            // stale buffer content.
            while ((b = in.read(buffer)) != -1) {
                allb += b;
                out.write(buffer, 0, b);
            }
            System.out.println("上传完毕=======");
            out.write(getFileUpload_suffix(filePath).getBytes());
            out.flush();
        } finally {
            // Only the file stream is closed here; the connection's output stream belongs to send,
            // which closes it after the response is read.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
