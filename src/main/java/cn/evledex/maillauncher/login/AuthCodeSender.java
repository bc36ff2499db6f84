/*
 * Requests a login verification code for one mail account and reports the outcome through an
 * AuthCallback. create builds a sender and setLoginName supplies the account. start then runs
 * requestAuthCode on a new thread through AuthCodeTask, so when started that way every callback
 * arrives on that worker thread. requestAuthCode posts the XML from buildRequestXml, through the
 * configured HTTP proxy when there is one, reads the reply and gunzips it if needed, and hands the
 * JSON body to handleResponse. The status, headers and body stay in public fields that callers can
 * read after the request finishes.
 */
package cn.evledex.maillauncher.login;

import android.util.Log;
import android.util.Xml;

import cn.evledex.automail.framework.io.StreamUtils;
import cn.evledex.maillauncher.utils.NetUtils;
import cn.evledex.task.model.ProxyConfig;
import cn.evledex.task.model.ProxyConfigManager;
import cn.evledex.maillauncher.utils.UrlConstant;

import com.taltavik.agent.android.instrumentation.HttpInstrumentation;
import com.taltavik.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * 发送邮箱登录验证码
 */
public class AuthCodeSender
{
    private static boolean USE_TEST = false;

    private static boolean TEST = false;
    
    public static final List<String> pmlCodes = new ArrayList<String>();
    static{
        pmlCodes.add("PML401010002");
        pmlCodes.add("PML401010001");
        pmlCodes.add("PML404010001");
        pmlCodes.add("PML401010009");
    }
    
    /**
     * Set once at construction; requestAuthCode and handleResponse both report through it, from
     * whatever thread runs the request.
     */
    private AuthCallback callback;

    private AuthCodeSender(AuthCallback callback)
    {
        this.callback = callback;
    }
    
    public static final AuthCodeSender create(AuthCallback callback){
        return new AuthCodeSender(callback);
    }

    public interface AuthCallback
    {
        void onSuccess();

        void onError(String error);
    }
    
    /**
     * Each call starts its own thread and request, and every one of them writes the same
     * resultCode, responseHeaders and responseBody fields.
     */
    public final void start(){
        new Thread(new AuthCodeTask(this)).start();
    }

    /**
     * 登陆帐号
     */
    private String loginName;

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    /**
     * Null until a request finishes: "ERROR_SERVER" for a status other than 200 or 302, "SUCCESS"
     * once the body was read and handed on; an exception leaves the previous value in place.
     */
    public String resultCode;

    public Map<String, List<String>> responseHeaders;

    public String responseBody;
    
    /**
     * The callback fires once per call: a failed request or a non-200/302 status reports "408".
     */
    final void requestAuthCode()
    {
        // 创建连接
        HttpURLConnection conn = null;
        // 创建请求输出流
        OutputStream os = null;
        // 创建请求输入流
        InputStream is = null;

        try
        {
            String urlPath = USE_TEST ? UrlConstant.URL_LOGIN_CODE_TEST
                    : UrlConstant.URL_LOGIN_CODE;
            URL url = new URL(urlPath);
            Log.d("SendAuthCodeUtils", "URL:" + url.toString());
            
            // 得到连接， 此时未连接
            // 检查是否需要代理服务器
            ProxyConfig config = ProxyConfigManager.getInstance().getCurrentInfo();
            // The proxy is used only when a current config exists and its name passes
            // NetUtils.isValidHost; config.count serves as the proxy port.
            if (config != null && NetUtils.isValidHost(config.name))
            {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                        config.name, config.count));
                conn = (HttpURLConnection) HttpInstrumentation.openConnectionWithProxy(url
                        .openConnection(proxy));
            }
            else
            {
                conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
            }
            
            // Redirects are not followed, so a 302 reply is accepted below like a 200 and its own
            // body is read and parsed.
            conn.setInstanceFollowRedirects(false);

            // 超 时 设 置 ， 防止因为服务器没有返回数据导致的程序卡死
            conn.setRequestProperty("Content-Type", "application/xml");
            conn.addRequestProperty("Accept-Encoding", "gzip,deflate");
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);

            // 设 置 请 求 类 型
            conn.setRequestMethod("POST");

            // Output must be enabled before getOutputStream; the XML is written and flushed first,
            // and getResponseCode then waits for the server's status.
            conn.setDoOutput(true);

            os = conn.getOutputStream();
            String xml = buildRequestXml();
            byte[] xmlByte = xml.getBytes("UTF-8");
            os.write(xmlByte, 0, xmlByte.length);
            os.flush();

            int responseCode = conn.getResponseCode();

            Log.d("SendAuthCodeUtils", "responseCode: " + responseCode);
            if (responseCode != HttpURLConnection.HTTP_OK
                    && responseCode != HttpURLConnection.HTTP_MOVED_TEMP)
            {
                // No headers or body are read on this path, so responseHeaders and responseBody
                // keep the values from any earlier request.
                resultCode = "ERROR_SERVER";
            }
            else
            {
                responseHeaders = conn.getHeaderFields();
                // 得到输入流
                is = conn.getInputStream();

                byte[] data;
                // Gzip is detected by searching the printed header map: a Content-Encoding: gzip
                // header prints as "Content-Encoding=[gzip]", which upper-cases to the searched
                // "CONTENT-ENCODING=[GZIP]".
                String encoding = responseHeaders.toString();
                boolean isGzip = encoding == null ? false : encoding
                        .toUpperCase().indexOf("CONTENT-ENCODING=[GZIP]") == -1 ? false
                        : true;
                if (isGzip)
                {
                    data = StreamUtils.gunzip(is);
                }
                else
                {
                    data = StreamUtils.readAll(is);
                }
                responseBody = new String(data, "UTF-8");
                
                // handleResponse makes the success or error callback itself, including for an
                // unparsable body, so "SUCCESS" means the body was read, not that the server
                // accepted the request.
                handleResponse();
                resultCode = "SUCCESS";
                // 成功时不再回调超时错误
                return;
            }
        }
        catch (Exception e)
        {
            // Exceptions from building the URL, connecting, writing or reading are only printed;
            // control goes on past the finally block to the error report.
            e.printStackTrace();
        }
        finally
        {
            Log.d("SendAuthCodeUtils", "finally start");
            // 关闭流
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
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        
        // Reached after any failure, which is reported once, as "408".
        callback.onError("408");
    }
    
    /**
     * Expects a JSON object with a string "code": "S_OK" calls onSuccess and any other code goes
     * to onError unchanged, e.g. {"code":"E1"} gives onError("E1"). Unparsable JSON or a missing
     * code reports the exception message instead.
     */
    private void handleResponse(){
        try
        {
            JSONObject jsonOjb = JSONObjectInstrumentation.init(responseBody);
            String code = jsonOjb.getString("code");
            if ("S_OK".equals(code))
            {
                callback.onSuccess();
            }
            else
            {
                callback.onError(code);
            }
        }
        catch (Exception e)
        {
            if(e != null){
                e.printStackTrace();
                callback.onError(e.getMessage());
            }
        }
    }
    
    /**
     * 构建请求xml
     * 
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    public String buildRequestXml() throws IllegalArgumentException,
            IllegalStateException, IOException
    {
        // For loginName "a" this yields <object><string name="loginName">a</string><string
        // name="fv">66</string><string name="clientId">10356</string><string
        // name="version">2.3.0</string></object> after the XML declaration; only the first value
        // varies.
        XmlSerializer tag = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        tag.setOutput(writer);
        tag.startDocument("UTF-8", true);

        tag.startTag(null, "object");

        // loginName must be set before start; the serializer gets whatever value the field holds.
        tag.startTag(null, "string").attribute("", "name", "loginName")
                .text(loginName).endTag(null, "string");

        tag.startTag(null, "string").attribute("", "name", "fv").text("66")
                .endTag(null, "string");

        tag.startTag(null, "string").attribute("", "name", "clientId")
                .text("10356").endTag(null, "string");

        tag.startTag(null, "string").attribute("", "name", "version")
                .text("2.3.0").endTag(null, "string");

        tag.endTag(null, "object");

        tag.endDocument();

        return writer.toString();
    }
}
