package cn.evledex.pns.bind.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Request interceptor bound to a RetryHttpClient. Its process method changes nothing.
 */
class RequestInterceptor implements HttpRequestInterceptor {

  /**
   * The client this interceptor belongs to.
   */
  final RetryHttpClient client;

  /**
   * Creates a new RequestInterceptor
   * @param client the client this interceptor belongs to.
   */
  RequestInterceptor(final RetryHttpClient client) {
    this.client = client;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void process(final HttpRequest request, final HttpContext context) {
  }
}
