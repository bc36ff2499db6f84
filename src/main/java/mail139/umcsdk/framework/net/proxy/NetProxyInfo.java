/*
 * Holds an HTTP proxy's host and port; an empty host means connect directly.
 */
package mail139.umcsdk.framework.net.proxy;

public class NetProxyInfo
{
    public String host;
    public int port;
}
