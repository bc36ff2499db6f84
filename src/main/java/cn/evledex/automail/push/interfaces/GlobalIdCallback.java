/*
 * Callback interface that hands its listener a target global ID string.
 */
package cn.evledex.automail.push.interfaces;

import cn.evledex.automail.net.interfaces.DataCallBack;

/**
 * 回调接口
 */
public interface GlobalIdCallback extends DataCallBack
{
	void onCallBack(String targetGlobalId);
}
