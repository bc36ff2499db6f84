/*
 * Holds the single process-wide proxy factory and forwards lookups to it; until
 * setNetProxyInfoFactory registers one, getNetProxyInfo returns null, which the senders treat as
 * no proxy.
 */
package mail139.umcsdk.framework.net.proxy;

public class NetProxyInfoProxy
{
    private static final NetProxyInfoProxy instance = new NetProxyInfoProxy();
    private ANetProxyInfoFactory factory;

    private NetProxyInfoProxy()
    {
    }

    public static final NetProxyInfoProxy getInstance()
    {
        return instance;
    }

    public final NetProxyInfo getNetProxyInfo()
    {
        return this.factory != null ? this.factory.getNetProxyInfo() : null;
    }

    public final void setNetProxyInfoFactory(ANetProxyInfoFactory factory)
    {
        this.factory = factory;
    }
}
