package cn.evledex.pns.progurad;

/**
 * 在Progurad中不混淆方法
 */
public interface NoProgurad
{

}
