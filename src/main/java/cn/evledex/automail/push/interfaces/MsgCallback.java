/*
 * Dispatch callback that receives a message id, its payload and any extra arguments, and returns a
 * boolean result.
 */
package cn.evledex.automail.push.interfaces;

import cn.evledex.automail.net.interfaces.DataCallBack;

/**
 * 描述：消息分发回调接口
 */
public interface MsgCallback extends DataCallBack
{
	boolean onHandleMessage(String messageId, String payload, Object... args);
}
