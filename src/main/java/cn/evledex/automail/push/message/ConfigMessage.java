/*
 * Config message whose JSON payload supplies a config type and a string value, both filled in
 * while the base constructor parses the payload.
 */
package cn.evledex.automail.push.message;

import android.util.Log;

import org.json.JSONObject;

/**
 * 描述：配置消息实体类
 */
public class ConfigMessage extends JsonMessage
{
	/**
	 * No initializers here, so values assigned during the super constructor aren't reset
	 * afterwards.
	 */
	private int		configType;
	private String	value;

	public ConfigMessage(String messageId, String messageName, String payload)
	{
		super(messageId, messageName, payload);
	}

	public int getConfigType()
	{
		return configType;
	}

	@Override
	public void handleJson(JSONObject json)
	{
		if (json != null)
		{
			// optInt gives 0 when configType is missing or not numeric.
			configType = json.optInt("configType");
			value = json.optString("value");
		}

		Log.d("IReceiverGetMessage", "configType = " + configType + "  value = " + value);
	}
}
