/*
 * Plain holder for a configuration name and its priority, as returned by ConfigProvider.
 */
package cn.evledex.automail.framework.net.config;

public class ConfigEntry {
    public String name;
    public int priority;
}
