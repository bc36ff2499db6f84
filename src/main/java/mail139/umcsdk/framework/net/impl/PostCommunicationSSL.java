/*
 * Performs the same POST exchange as PostCommunication302 but first installs process-wide HTTPS
 * defaults: an SSLContext whose trust manager delegates to the platform's default X509 trust
 * manager, and a hostname verifier that delegates to the platform's default verifier. send calls
 * initHostnameVerifier on every request, then opens a direct or proxied connection and sends the
 * headers, plus the body only when it is non-blank. On a 200 it reads the reply, gunzips it if
 * needed and decodes it into the entity. catchException maps IOException messages to TIMEOUT,
 * ERROR_SERVER or ERROR_NET.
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
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import cn.evledex.automail.framework.io.StreamUtils;
import cn.evledex.automail.framework.io.StringUtils;
import mail139.umcsdk.framework.net.ACommunication;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.NetLogs;
import mail139.umcsdk.framework.net.proxy.NetProxyInfo;
import mail139.umcsdk.framework.net.proxy.NetProxyInfoProxy;

public class PostCommunicationSSL extends ACommunication
{

    private static int DEFAULT_CONNECT_TIMEOUT = 30 * 1000;
    private static int DEFAULT_READ_TIMEOUT = 30 * 1000;
    /**
     * Both helpers are created once at class initialization and shared by every instance and every
     * call of initHostnameVerifier.
     */
    private static final MyX509TrustManager myX509TrustManager = new MyX509TrustManager();
    private static final MyHostnameVerifier myHostnameVerifier = new MyHostnameVerifier();

    static class MyHostnameVerifier implements HostnameVerifier
    {
        // captured before initHostnameVerifier installs this verifier as the default
        private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        /**
         * Passes every check to the captured verifier, so a hostname is accepted only when the
         * platform's default verifier accepts it.
         */
        public boolean verify(String hostname, SSLSession session)
        {
            return defaultVerifier.verify(hostname, session);
        }
    }

    static class MyX509TrustManager implements X509TrustManager
    {
        /**
         * Resolved once when the instance is built; each method below handles a null value
         * explicitly.
         */
        private final X509TrustManager defaultTrustManager = findDefaultTrustManager();

        /**
         * Initializing the factory with a null KeyStore loads the platform's default trusted
         * certificates; the first X509TrustManager among the returned managers is used.
         */
        private static X509TrustManager findDefaultTrustManager()
        {
            try
            {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers())
                {
                    if (manager instanceof X509TrustManager)
                    {
                        return (X509TrustManager) manager;
                    }
                }
            }
            catch (Exception e)
            {
                // without a platform trust manager every certificate is rejected
            }
            return null;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException
        {
            if (defaultTrustManager == null)
            {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException
        {
            if (defaultTrustManager == null)
            {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        /**
         * Returns an empty array instead of null when no default manager exists, since this
         * interface's callers expect a non-null array.
         */
        public X509Certificate[] getAcceptedIssuers()
        {
            return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers() : new X509Certificate[0];
        }
    }

    public PostCommunicationSSL(AEntity entity)
    {
        super(entity);
    }

    /**
     * Replaces the JVM-wide defaults used by every HttpsURLConnection created afterwards, not only
     * this class's connections. If building or initializing the SSLContext throws, the exception
     * is swallowed and the default socket factory stays as it was, while the hostname verifier is
     * still installed. Each call builds a fresh context with the same shared trust manager.
     */
    private static void initHostnameVerifier()
    {
        SSLContext sc = null;
        try
        {
            sc = SSLContext.getInstance("SSL");
            // No key managers are passed, so the context presents no client certificate.
            sc.init(null, new X509TrustManager[]{myX509TrustManager}, new SecureRandom());
        }
        catch (Exception e)
        {
        }
        if (sc != null)
        {
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
        HttpsURLConnection.setDefaultHostnameVerifier(myHostnameVerifier);
    }

    /**
     * Uses the same message-substring mapping as PostCommunication302: timed out gives TIMEOUT,
     * refused gives ERROR_SERVER, and anything else or a null message gives ERROR_NET.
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

    protected void send() throws IOException
    {
        HttpURLConnection httpconn = null;
        InputStream is = null;
        OutputStream os = null;
        // Must run before the connection is opened below, because an HttpsURLConnection takes the
        // default socket factory and hostname verifier when it is created.
        initHostnameVerifier();
        try
        {
            URL url = new URL(entity.url);

            NetProxyInfo proxyInfo = NetProxyInfoProxy.getInstance().getNetProxyInfo();
            NetLogs.d_netstep(entity, "PostCommunication", "", "Start->openConn");
            // Same proxy choice as PostCommunication302: a null info or an empty host leads to a
            // direct connection.
            if ((proxyInfo != null) && (!StringUtils.isEmpty(proxyInfo.host)))
            {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyInfo.host, proxyInfo.port));
                httpconn = (HttpURLConnection) HttpInstrumentation.openConnectionWithProxy(url.openConnection(proxy));
            }
            else
            {
                httpconn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
            }

            NetLogs.d_netstep(entity, "PostCommunication", "", "openConn->Send");
            Map<String, String> headers = entity.httpHeaders;
            if (headers != null)
            {
                NetLogs.d_netstep(entity, "PostCommunication", "", "openConn->Send:set header");
                for (String headerName : headers.keySet())
                {
                    httpconn.addRequestProperty(headerName, headers.get(headerName));
                }
            }

            httpconn.addRequestProperty("Accept-Encoding", "gzip,deflate");
            httpconn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            httpconn.setReadTimeout(DEFAULT_READ_TIMEOUT);
            httpconn.setRequestMethod("POST");
            httpconn.setDoOutput(true);
            os = httpconn.getOutputStream();
            // A null, empty or whitespace-only payload is skipped, so the POST goes out with an
            // empty body; the output stream has still been opened above.
            if ((entity.getSendData() != null) && !"".equals(entity.getSendData().trim()))
            {
                byte[] buf = entity.getSendData().getBytes("UTF-8");
                os.write(buf, 0, buf.length);
                os.flush();
            }
            NetLogs.d_netstep(entity, "PostCommunication", "", "Send->Get");
            int respCode = httpconn.getResponseCode();
            entity.http_ResponseCode = respCode;
            // Only 200 counts as success here; a 302 and every other code become ERROR_SERVER.
            if (respCode == HttpURLConnection.HTTP_OK)
            {
                entity.receiveHeaders = httpconn.getHeaderFields();
                is = httpconn.getInputStream();
                // Only gzip is decoded here; any other Content-Encoding, deflate included, is read
                // as raw bytes.
                String recHeaders = entity.receiveHeaders.toString();
                boolean isGzip = ((recHeaders != null) && (recHeaders.toUpperCase().indexOf("CONTENT-ENCODING=[GZIP]") != -1));
                byte[] returnByte = null;
                if (isGzip)
                    returnByte = StreamUtils.gunzip(is);
                else
                    returnByte = StreamUtils.readAll(is);
                if (returnByte == null)
                    returnByte = new byte[0];
                entity.receiveData = new String(returnByte, "UTF-8");
                // SUCCESS is set before decodeReceiveData, so if decoding throws, the status
                // already reads SUCCESS.
                entity.sentStatus = "SUCCESS";
                entity.decodeReceiveData();
            }
            else
            {
                entity.sentStatus = "ERROR_SERVER";
            }

            NetLogs.d_netstep(entity, "PostCommunication", "respcode:" + respCode, "Get->Finish");
        }
        finally
        {
            // Close errors are only printed, so cleanup always goes on to the output stream and
            // the disconnect.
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
