/*
 * Abstract base for signed XML POST requests to the push server. A subclass's init sets its
 * operation and fields, and its send builds the URL with buildUrl and the body with setBody. The
 * Context constructor runs both steps at once. Posting happens later, through run or execute.
 * executeWithRetry calls post, which sends the entity to url through this request's
 * RetryHttpClient and reports through onSuccess or onError. Only some IOExceptions are retried,
 * and the client's retry handler decides each one.
 */
package cn.evledex.pns.bind;

import android.content.Context;
import android.util.Xml;

import com.taltavik.agent.android.instrumentation.HttpInstrumentation;

import cn.evledex.pns.bind.http.RetryHttpClient;
import cn.evledex.pns.data.config.ConfigManager;
import cn.evledex.pns.util.AppInfo;
import cn.evledex.pns.util.DeviceIdentity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public abstract class BaseRequest implements RequestCallback, Runnable {

    protected Context context;
    protected HttpParams params = new BasicHttpParams();
    protected HttpEntity entity;
    protected String url;
    /**
     * One client per request object; executeWithRetry takes its retry handler and HttpContext from
     * it.
     */
    private final RetryHttpClient client;
    /**
     * Failed attempts already passed to the retry handler. It starts at 0 and is never reset, so
     * it keeps growing across repeated execute calls on the same object.
     */
    protected int retryCount;
    /**
     * Sent as v= in every query; static, so every request shares it.
     */
    protected static int version = 3;
    protected String baseUrl;
    /**
     * Default path segment that subclasses replace in init.
     */
    protected String operation = "clickedMsg";

    public abstract void init();

    public BaseRequest() {
        retryCount = 0;
        client = new RetryHttpClient();
    }

    /**
     * If the charset is rejected, entity keeps its previous value, which is null on a fresh
     * request.
     */
    protected void setBody(String xml) {
        try {
            entity = new StringEntity(xml, HTTP.UTF_8);
        } catch (UnsupportedCharsetException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Joins baseUrl, the operation and a freshly signed query with no separator. For example, base
     * + "deviceBind" gives "basedeviceBind?v=3&appId=...", so baseUrl must carry its own trailing
     * separator.
     */
    protected String buildUrl(String operation) {
        StringBuilder url = new StringBuilder(baseUrl);
        return url.append(operation).append("?").append(buildQuery()).toString();
    }

    /**
     * The server URL is read before init and send because send builds the URL from baseUrl.
     * Subclass field initializers have not run yet when these overridden methods execute.
     */
    public BaseRequest(Context context) {
        this();
        this.context = context;
        baseUrl = ConfigManager.getInstance(context).getServerUrl();
        init();
        send();
    }

    /**
     * Returns the text of the first element named resultCode, matched ignoring case. It returns
     * null when there is none or parsing throws, and the loop stops as soon as a value is found.
     */
    protected String parseResultCode(String response) {
        InputStream responseValue = new ByteArrayInputStream(response.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        String resultCode = null;
        try {
            parser.setInput(responseValue, "UTF-8");
            // 获取事件类型
            int eventType = parser.getEventType();
            // 判断事件类型是否为文档结束
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    // 判断当前事件是否为文档开始事件
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    // 判断当前事件是否为标签元素开始事件
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("resultCode")) { // 判断开始标签元素是否是resultCode
                            resultCode = parser.nextText(); // 获取resultCode的值
                        }
                        break;
                    // 判断当前事件是否为标签元素结束事件
                    case XmlPullParser.END_TAG:
                        break;
                }
                if (resultCode != null)
                    break;
                eventType = parser.next();// 进入下一个元素并触发相应事件
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCode;

    }

    public void execute() throws IOException {
        executeWithRetry();
    }

    /**
     * Loops while the retry handler approves. Unknown host, socket errors and timeouts end at
     * once, while other IOExceptions and wrapped NullPointerExceptions go to retryRequest with the
     * incremented count. Leaving without success throws a ConnectException whose cause is the last
     * failure.
     */
    private void executeWithRetry() throws ConnectException {
        boolean isRetry = true;
        HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
        HttpContext context = client.getHttpContext();
        IOException cause = null;
        while (isRetry) {
            isRetry = false;
            try {
                post();
                // A normal return from post counts as success, including one where nothing was
                // sent because the thread was already interrupted.
                return;
            } catch (UnknownHostException e) {
                cause = e;
            } catch (SocketException e) {
                cause = e;
            } catch (SocketTimeoutException e) {
                cause = e;
            } catch (IOException e) {
                cause = e;
                isRetry = retryHandler.retryRequest(cause, ++retryCount,
                        context); // 重试通知
            } catch (NullPointerException e) {
                cause = new IOException("NPE in HttpClient" + e.getMessage());
                isRetry = retryHandler.retryRequest(cause, ++retryCount,
                        context); // 重试通知
            }
        }
        ConnectException connectException = new ConnectException();
        connectException.initCause(cause);
        throw connectException;
    }

    private void post() throws IOException {
        String content = null;
        Thread current = Thread.currentThread();
        if (!current.isInterrupted()) {
            HttpPost httpPost = null;
            try {
                httpPost = new HttpPost(url);
                httpPost.addHeader("Content-Type", "text/xml");
                httpPost.setEntity(entity);
                HttpResponse response;
                if (client instanceof HttpClient) {
                    response = HttpInstrumentation.execute((HttpClient) client, httpPost);
                } else {
                    response = client.execute(httpPost);
                }
                // Callbacks run only if the thread was not interrupted during the call and a body
                // was set; otherwise the response is dropped with no notice.
                if (!current.isInterrupted() && entity != null) {
                    int statusCode = response.getStatusLine().getStatusCode();// 获取http状态码
                    HttpEntity resEntity = response.getEntity();
                    // 根据返回的响应解析服务器返回的数据
                    if (resEntity != null) {
                        // The whole body is buffered, then decoded as UTF-8; content stays null
                        // when the response has no entity.
                        String responseStr = EntityUtils.toString(
                                new BufferedHttpEntity(resEntity), HTTP.UTF_8);

                        content = responseStr;
                    }
                    // 200 goes to onSuccess; 401 and every other status reach onError with the
                    // code and an empty summary.
                    if (statusCode == HttpStatus.SC_OK){
                        onSuccess(content);
                    }else if (statusCode == HttpStatus.SC_UNAUTHORIZED){
                        onError(statusCode, "");
                    }else{
                        onError(statusCode, "");
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrown so executeWithRetry can decide on a retry; swallowed when the thread
                // was interrupted.
                if (!current.isInterrupted()) {
                    throw e;
                }
            }
        }
    }

    /**
     * Builds e.g. "v=3&appId=A&sign=S&t=1700000000000". The sign is DeviceIdentity.sha1 over
     * appId, then the timestamp, then appKey, joined with no separators.
     */
    protected StringBuilder buildQuery() {
        StringBuilder sb = new StringBuilder();
        // One timestamp feeds both the signature and the t parameter, so the two always agree.
        long timestamp = System.currentTimeMillis();
        String appID = AppInfo.getPnsId(context);
        String appKey = AppInfo.getPnsKey(context);
        String sign = new StringBuilder(appID).append(timestamp).append(appKey).toString();
        String token = DeviceIdentity.sha1(sign);
        return sb.append("v=").append(version)
                .append("&appId=").append(appID)
                .append("&sign=").append(token)
                .append("&t=").append(timestamp);
    }

    /**
     * Any failure, including the final ConnectException, becomes onError(-1, ""), so -1 marks a
     * transport failure rather than an HTTP status.
     */
    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            e.printStackTrace();
            onError(-1, "");
        }
    }

}
