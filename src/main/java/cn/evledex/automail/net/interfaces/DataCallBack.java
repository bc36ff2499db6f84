/*
 * Marker interface with no methods that the callback interfaces here extend, so they can share one
 * common type.
 */
package cn.evledex.automail.net.interfaces;

public interface DataCallBack {
	//暂不用定义任何方法
}
