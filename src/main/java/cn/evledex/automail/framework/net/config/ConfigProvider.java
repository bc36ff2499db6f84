/*
 * Source of the current ConfigEntry, which ConfigHolder delegates to.
 */
package cn.evledex.automail.framework.net.config;

public abstract class ConfigProvider {
    public abstract ConfigEntry getConfig();
}
