package cn.evledex.task.model;

/**
 * 信息提供者 仅提供信息，具体的信息由相应的实现类提供
 */
public abstract class InfoProvider {
    /** 得到信息 */
    public abstract ProxyConfig getInfo();
}
