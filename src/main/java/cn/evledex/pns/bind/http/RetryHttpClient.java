package cn.evledex.pns.bind.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 带重试的HttpClient,重试交由BaseRequest按重试处理器判断
 */
public class RetryHttpClient extends DefaultHttpClient {
  /**
   * One context shared by every request made through this client.
   */
  private final HttpContext httpContext = new BasicHttpContext();

  public RetryHttpClient() {
    addRequestInterceptor(new RequestInterceptor(this));
    addResponseInterceptor(new ResponseInterceptor(this));
    // Retries a failed request up to 3 times; false means a request that was already fully sent is
    // not retried.
    setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));
  }

  public HttpContext getHttpContext() {
    return httpContext;
  }
}
