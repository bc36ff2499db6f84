/*
 * Sends the entity's payload as a UTF-8 HTTP POST, either directly or through an HTTP proxy
 * supplied by NetProxyInfoProxy, and writes the outcome back into the shared entity. send opens
 * the connection, copies entity.httpHeaders and posts getSendData. On a 200 or 302 response it
 * stores the headers, reads the body (unzipping gzip or inflating deflate), decodes it as UTF-8
 * into receiveData and calls decodeReceiveData. catchException turns an IOException's message into
 * a sentStatus of TIMEOUT, ERROR_SERVER or ERROR_NET.
 */
package mail139.umcsdk.framework.net.impl;

import com.taltavik.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import cn.evledex.automail.framework.io.StreamUtils;
import cn.evledex.automail.framework.io.StringUtils;
import mail139.umcsdk.framework.net.ACommunication;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.NetLogs;
import mail139.umcsdk.framework.net.proxy.NetProxyInfo;
import mail139.umcsdk.framework.net.proxy.NetProxyInfoProxy;

public class PostCommunication302 extends ACommunication
{
    /**
     * Both timeouts are in milliseconds, so 30 * 1000 gives 30 seconds for connecting and 30
     * seconds for each read.
     */
    private static int DEFAULT_CONNECT_TIMEOUT = 30 * 1000;
    private static int DEFAULT_READ_TIMEOUT = 30 * 1000;

    public PostCommunication302(AEntity entity)
    {
        super(entity);
    }

    /**
     * Classifies by substring of the exception message: "Connection timed out" becomes TIMEOUT,
     * "Connection refused" becomes ERROR_SERVER, and anything else, including a null message,
     * becomes ERROR_NET.
     */
    protected void catchException(IOException ex)
    {
        ex.printStackTrace();
        String msg = ex.getMessage();
        if ((msg != null) && (msg.indexOf("Connection timed out") > -1))
        {
            entity.sentStatus = "TIMEOUT";
        }
        else if ((msg != null) && (msg.indexOf("Connection refused") > -1))
        {
            entity.sentStatus = "ERROR_SERVER";
        }
        else
        {
            entity.sentStatus = "ERROR_NET";
        }
    }

    @SuppressWarnings("deprecation")
    protected void send() throws IOException
    {
        HttpURLConnection httpconn = null;
        InputStream is = null;
        OutputStream os = null;
        try
        {
            System.out.println("URL====="+entity.url);
            URL url = new URL(entity.url);

            // A proxy is used only when the lookup returns info with a non-empty host; a null
            // result, as when no factory is registered, or an empty host means a direct
            // connection.
            NetProxyInfo proxyInfo = NetProxyInfoProxy.getInstance().getNetProxyInfo();
            NetLogs.d_netstep(entity, "PostCommunication302", "",  "Start->openConn");
            if ((proxyInfo != null) && (!StringUtils.isEmpty(proxyInfo.host)))
            {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyInfo.host, proxyInfo.port));
                httpconn = (HttpURLConnection)HttpInstrumentation.openConnectionWithProxy(url.openConnection(proxy));
                System.out.println("Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(");
            }
            else
            {
                httpconn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                System.out.println("httpconn = (HttpURLConnection) url.openConnection();");
            }

            NetLogs.d_netstep(entity, "PostCommunication302", "",  "openConn->Send");
            Map<String, String> headers = entity.httpHeaders;
                if (headers != null)
                {
                    NetLogs.d_netstep(entity, "PostCommunication302", "",  "openConn->Send:set header");
                    // addRequestProperty appends rather than replaces, so each entry is added
                    // alongside any same-named property already present.
                    for (String headerName : headers.keySet())
                    {
                        httpconn.addRequestProperty(headerName, headers.get(headerName));
                    }
                }

            // The advertised encodings match the two decoders chosen below from the response
            // headers.
            httpconn.addRequestProperty("Accept-Encoding", "gzip,deflate");
            httpconn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            httpconn.setReadTimeout(DEFAULT_READ_TIMEOUT);
            httpconn.setRequestMethod("POST");
            // Output must be enabled before getOutputStream, which starts the request, so headers,
            // timeouts and method all have to be set above this point.
            httpconn.setDoOutput(true);
            os = httpconn.getOutputStream();
            // Precondition: getSendData must be non-null, since it is encoded here without a
            // check.
            byte[] buf = entity.getSendData().getBytes("UTF-8");
            os.write(buf, 0, buf.length);
            os.flush();

            NetLogs.d_netstep(entity, "PostCommunication302", "",  "Send->Get");
            // getResponseCode sends the request and blocks until the status line arrives or the
            // read timeout expires; a timeout surfaces as an IOException thrown out of send.
            int respCode = httpconn.getResponseCode();
            entity.http_ResponseCode = respCode;

            // A 302 is handled exactly like 200: its headers and body are read and decoded as a
            // successful reply.
            if ( (respCode == HttpURLConnection.HTTP_MOVED_TEMP) || (respCode == HttpURLConnection.HTTP_OK))
            {
                entity.receiveHeaders = httpconn.getHeaderFields();
                is = httpconn.getInputStream();
                // Encoding is found by searching the header map's string form, e.g.
                // {Content-Encoding=[gzip], ...} upper-cases to contain CONTENT-ENCODING=[GZIP]; a
                // header listing several values such as [gzip, deflate] matches neither check and
                // is read raw.
                String recHeaders = entity.receiveHeaders.toString();
                boolean isGzip = (recHeaders != null) && (recHeaders.toUpperCase().indexOf("CONTENT-ENCODING=[GZIP]") != -1);
                boolean isDeflate = (recHeaders != null) && (recHeaders.toUpperCase().indexOf("CONTENT-ENCODING=[DEFLATE]") != -1);
                
                byte [] returnByte = null;
                if (isGzip)
                	returnByte = StreamUtils.gunzip(is);
                else if (isDeflate)
                	returnByte = StreamUtils.readAll(new InflaterInputStream(is));
                else
                	returnByte = StreamUtils.readAll(is);
                
            	// A null from the stream helpers becomes an empty array, so receiveData ends up as
            	// an empty string instead of the String constructor throwing.
            	if(returnByte == null)
            		returnByte = new byte[0];
                entity.receiveData = new String(returnByte, "UTF-8");
                // receiveData must be set before decodeReceiveData runs, and SUCCESS is recorded
                // only after decoding returns without throwing.
                entity.decodeReceiveData();
                entity.sentStatus = "SUCCESS";
            }
            else
            {
                // Any other status, e.g. 404 or 500, is recorded as ERROR_SERVER without reading
                // the body; http_ResponseCode still holds the exact code.
                entity.sentStatus = "ERROR_SERVER";
            }

            NetLogs.d_netstep(entity, "PostCommunication302", "respcode:"+respCode,  "Get->Finish");
        }
        finally
        {
            // Each stream is closed in its own try so a failure closing one doesn't skip the other
            // close or the disconnect; close errors are only printed.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (httpconn != null)
                httpconn.disconnect();
        }
    }

}
