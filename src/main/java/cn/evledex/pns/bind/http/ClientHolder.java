package cn.evledex.pns.bind.http;

/**
 * Holds an internal reference to a client.
 */
class ClientHolder {

  /**
   * The held client.
   */
  final RetryHttpClient client;

  /**
   * Creates a new ClientHolder.
   * @param client the client to hold.
   */
  ClientHolder(final RetryHttpClient client) {
    // The reference is final and set only once, here.
    this.client = client;
  }

}
