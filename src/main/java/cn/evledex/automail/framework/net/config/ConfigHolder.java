/*
 * Singleton front for a ConfigProvider: getConfig delegates to it and returns null while no
 * provider is set, and none is assigned anywhere in this class.
 */
package cn.evledex.automail.framework.net.config;

public class ConfigHolder {
    private static final ConfigHolder INSTANCE = new ConfigHolder();
    private ConfigProvider provider;

    private ConfigHolder() {
    }

    public static final ConfigHolder getInstance() {
        return INSTANCE;
    }

    public final ConfigEntry getConfig() {
        if (provider != null) {
            return provider.getConfig();
        }
        return null;
    }
}
