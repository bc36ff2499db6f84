/*
 * Builds one PushMessage from one JSON entry of the message list, picking the subclass from the
 * entry's type field and passing poolId, type and msg to its constructor. MsgController calls
 * createMessage for each array entry and then uses the message's id, name and payload.
 */
package cn.evledex.automail.push;

import cn.evledex.automail.logging.AppLogger;
import cn.evledex.automail.lottery.model.ActivityMessage;
import cn.evledex.automail.push.message.ClearMessage;
import cn.evledex.automail.push.message.ConfigMessage;
import cn.evledex.automail.push.message.ControlMessage;
import cn.evledex.automail.push.message.PushMessage;

import org.json.JSONObject;

public class MsgFactory {

	private static MsgFactory instance;

	/**
	 * Creates the shared factory on the first call and returns that same instance afterwards.
	 */
	public static MsgFactory getInstance() {
		if (instance == null) {
			instance = new MsgFactory();
		}
		return instance;
	}

	/**
	 * Returns null only for a null object; any other object yields a message even when fields are
	 * missing, since optString does not fail on absent keys.
	 */
	public PushMessage createMessage(JSONObject jsonObject) {
		PushMessage pushMessage = null;
		if (jsonObject != null) {
			String poolId = jsonObject.optString("poolId");
			String type = jsonObject.optString("type");
			String payload = jsonObject.optString("msg");
			AppLogger.logDebug("MsgFactory", "poolid is " + poolId + ", type is " + type + ", msg is " + payload);
			// Type matching is exact and case-sensitive, so "Config" falls through to the generic
			// branch.
			if ("config".equals(type)) {
				pushMessage = new ConfigMessage(poolId, type, payload);
			} else if ("control".equals(type)) {
				pushMessage = new ControlMessage(poolId, type, payload);
			} else if ("activity".equals(type)) {
				pushMessage = new ActivityMessage(poolId, type, payload);
			} else if ("clear".equals(type)) {
				pushMessage =new ClearMessage(poolId, type, payload);
			} else {
				// 未知类型的消息，不解析内容
				pushMessage = new PushMessage(poolId, type, payload) {
					@Override
					public void parsePayload(String payload) {
						
					}
				};
			}
		}
		
		return pushMessage;
	}
	
}
