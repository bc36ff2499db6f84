/*
 * Plain mutable holder that pairs a proxy name with a count.
 */
package cn.evledex.task.model;

/**
 * 代理数据模型
 */
public class ProxyConfig {
    public String name;

    public int count;
}
