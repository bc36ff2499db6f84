package cn.evledex.pns.bind.http;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Response interceptor bound to a RetryHttpClient. Its process method leaves the response
 * unchanged.
 */
class ResponseInterceptor implements HttpResponseInterceptor {

  /**
   * The client this interceptor belongs to.
   */
  final RetryHttpClient client;

  /**
   * Creates a new ResponseInterceptor.
   * @param client the client this interceptor belongs to.
   */
  ResponseInterceptor(final RetryHttpClient client) {
    this.client = client;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void process(final HttpResponse response, final HttpContext context) {
  }

}
