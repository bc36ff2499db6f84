/*
 * Holds the id, name and raw payload of a pushed message, and parses the payload once during
 * construction through the subclass's parsePayload.
 */
package cn.evledex.automail.push.message;

/**
 * 描述：透传消息实体类
 */
public abstract class PushMessage
{
	private String	messageId;
	private String	messageName;
	private String	payload;

	protected PushMessage(String messageId, String messageName, String payload)
	{
		this.messageId = messageId;
		this.messageName = messageName;
		this.payload = payload;

		// This runs before subclass constructors and field initializers, so parsePayload must not
		// rely on subclass state being set.
		parsePayload(payload);
	}

	public abstract void parsePayload(String payload);

	public String getMessageId()
	{
		return messageId;
	}

	public String getMessageName()
	{
		return messageName;
	}

	public String getPayload()
	{
		return payload;
	}
}
