/*
 * Clear message whose JSON payload supplies a clear type and a string value, both filled in while
 * the base constructor parses the payload.
 */
package cn.evledex.automail.push.message;

import android.util.Log;

import org.json.JSONObject;

/**
 * 描述：清除消息实体类
 */
public class ClearMessage extends JsonMessage
{
	/**
	 * No initializers here, so values assigned during the super constructor aren't reset
	 * afterwards.
	 */
	private int		clearType;
	private String	value;

	public ClearMessage(String messageId, String messageName, String payload)
	{
		super(messageId, messageName, payload);
	}

	public int getClearType()
	{
		return clearType;
	}

	@Override
	public void handleJson(JSONObject json)
	{
		if (json != null)
		{
			// optInt gives 0 when clearType is missing or not numeric.
			clearType = json.optInt("clearType");
			value = json.optString("value");
		}

		Log.d("IReceiverGetMessage", "clearType = " + clearType + "  value = " + value);
	}
}
