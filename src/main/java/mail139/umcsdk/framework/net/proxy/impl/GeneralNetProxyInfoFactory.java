/*
 * Supplies an HTTP proxy host and port as a NetProxyInfo. An explicitly given NetProxyInfo is
 * returned only when it has a host and a port other than -1, and null is returned otherwise. When
 * none is given, the http.proxyHost and http.proxyPort system properties are read again on every
 * call and joined into a new NetProxyInfo.
 */
package mail139.umcsdk.framework.net.proxy.impl;

import cn.evledex.automail.framework.io.StringUtils;
import mail139.umcsdk.framework.net.proxy.ANetProxyInfoFactory;
import mail139.umcsdk.framework.net.proxy.NetProxyInfo;

public class GeneralNetProxyInfoFactory extends ANetProxyInfoFactory {
    /**
     * Null means fall back to the system properties; set by the second constructor or
     * setNetProxyInfo.
     */
    private NetProxyInfo netProxyInfo;

    public GeneralNetProxyInfoFactory() {
    }

    public GeneralNetProxyInfoFactory(NetProxyInfo netProxyInfo) {
        this.netProxyInfo = netProxyInfo;
    }

    //http.proxyHost
    private final String getDefaultHost() {
        final String host = System.getProperty("http.proxyHost");
        // An empty property becomes null, so null is the one "no host" signal checked below.
        return (StringUtils.isEmpty(host) ? null : host);
    }

    private NetProxyInfo getDefaultNetProxyInfo() {
        NetProxyInfo netProxyInfo = null;
        final String host = getDefaultHost();
        final int port = getDefaultPort();
        if (host != null && port != -1) {
            netProxyInfo = new NetProxyInfo();
            netProxyInfo.port = port;
            netProxyInfo.host = host;
        }
        return netProxyInfo;
    }

    //http.proxyPort
    private final int getDefaultPort() {
        int port = -1;
        if (getDefaultHost() != null) {
            try {
                // A missing property makes parseInt throw NumberFormatException, as text like
                // "abc" does; both leave -1, while "8080" yields 8080.
                port = Integer.parseInt(System.getProperty("http.proxyPort"));
            } catch (final NumberFormatException nfex) {
            }
        }
        return port;
    }

    @Override
    public NetProxyInfo getNetProxyInfo() {
        // A given NetProxyInfo with port -1 returns null and never falls back to the system
        // properties.
        return netProxyInfo == null ? getDefaultNetProxyInfo()
                : (netProxyInfo.host == null || netProxyInfo.port == -1 ? null
                : netProxyInfo);
    }

    public void setNetProxyInfo(NetProxyInfo netProxyInfo) {
        this.netProxyInfo = netProxyInfo;
    }

}
