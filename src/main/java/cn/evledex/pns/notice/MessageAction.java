/*
 * Maps push action codes to constants; fromCode returns the matching constant, or null for any
 * code not listed.
 */
package cn.evledex.pns.notice;

public enum MessageAction {

	AUTH(28680), BINDED(28678), UNBIND(28679), CLICK(1), DELETE(16);

	final int code;

	private MessageAction(int code) {this.code = code;}

	public static MessageAction fromCode(int value) {
		MessageAction op = null;
		switch (value) {
		case 28680:
			op = AUTH;
			break;
		case 28678:
			op = BINDED;
			break;
		case 28679:
			op = UNBIND;
			break;
		case 1:
			op = CLICK;
			break;
		case 16:
			op = DELETE;
			break;
		}
		return op;
	}

	public int getCode() {
		return code;
	}
}
