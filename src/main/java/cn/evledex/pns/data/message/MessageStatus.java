/*
 * Maps single-byte status codes to message kinds and back: fromCode turns a received byte into a
 * constant, and getCode gives its int value.
 */
package cn.evledex.pns.data.message;

public enum MessageStatus {
	
	// 通知
	NOTICE(0x01),
	// 普通消息
	NORAML(0x02),
	// 广播消息
	BROADCAST(0x03),
	// 复合消息
	COMPLEX(0x04),
	// 已经处理的广播消息
	BROADCAST_HANLDED(0x1F);

	final int code;

	MessageStatus(int code) {
		this.code = code;
	}

	/**
	 * Unknown codes, for example 0x05, fall to the default branch and return null, so callers must
	 * check for null.
	 */
	public static MessageStatus fromCode(final byte code) {
		MessageStatus status = null;
		switch (code) {
		case 0x01:
			status = MessageStatus.NOTICE;
			break;
		case 0x02:
			status = MessageStatus.NORAML;
			break;
		case 0x03:
			status = MessageStatus.BROADCAST;
			break;
		case 0x04:
			status = MessageStatus.COMPLEX;
			break;
		case 0x1F:
			status = MessageStatus.BROADCAST_HANLDED;
			break;
		default:
			break;
		}
		return status;
	}

	public int getCode() {
		return code;
	}

}
