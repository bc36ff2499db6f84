/*
 * Eagerly created singleton that hands out the current ProxyConfig from its InfoProvider.
 */
package cn.evledex.task.model;

/**
 * 客户端的配置管理中心
 */
public class ProxyConfigManager {
    /** 单例对象 */
    private static final ProxyConfigManager instance = new ProxyConfigManager();

    private InfoProvider provider;

    private ProxyConfigManager() {

    }

    /** 得到单例 */
    public static final ProxyConfigManager getInstance() {
        return instance;
    }

    /** 返回当前的信息 */
    public final ProxyConfig getCurrentInfo() {
        // Returns null rather than throwing when no provider is set.
        return (provider != null) ? provider.getInfo() : null;
    }
}
