/*
 * Control message whose JSON payload supplies a control type and a string value, both filled in
 * while the base constructor parses the payload.
 */
package cn.evledex.automail.push.message;

import android.util.Log;

import org.json.JSONObject;

/**
 * 描述：控制消息实体类
 */
public class ControlMessage extends JsonMessage
{
	/**
	 * No initializers here, so values assigned during the super constructor aren't reset
	 * afterwards.
	 */
	private int		controlType;
	private String	value;

	public ControlMessage(String messageId, String messageName, String payload)
	{
		super(messageId, messageName, payload);
	}

	public int getControlType()
	{
		return controlType;
	}

	@Override
	public void handleJson(JSONObject json)
	{
		if (json != null)
		{
			controlType = json.optInt("controlType");
			value = json.optString("value");
		}

		Log.d("IReceiverGetMessage", "controlType = " + controlType + "  value = " + value);
	}

	/**
	 * Returns the empty string if the payload had no value key, or null if parsing failed.
	 */
	public String getValue()
	{
		return value;
	}
}
