/*
 * Base for push messages with JSON payloads: parsePayload builds a JSONObject and passes it to
 * handleJson, which each subclass implements to read its own fields.
 */
package cn.evledex.automail.push.message;

import com.taltavik.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：JSON格式透传数据消息实体类
 */
public abstract class JsonMessage extends PushMessage
{
	protected JsonMessage(String messageId, String messageName, String payload)
	{
		super(messageId, messageName, payload);
	}

	@Override
	public void parsePayload(String payload)
	{
		JSONObject json = null;
		try
		{
			// A parse failure is only printed, so handleJson is skipped and subclass fields keep
			// their defaults.
			json = JSONObjectInstrumentation.init(payload);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		if (json != null)
		{
			handleJson(json);
		}
	}

	public abstract void handleJson(JSONObject json);
}
