/*
 * Supplies the proxy settings that NetProxyInfoProxy hands to the POST senders.
 */
package mail139.umcsdk.framework.net.proxy;

public abstract class ANetProxyInfoFactory
{
    public abstract NetProxyInfo getNetProxyInfo();
}
