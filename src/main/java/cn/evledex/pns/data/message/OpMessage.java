package cn.evledex.pns.data.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 操作结果消息:认证、绑定、通知点击和删除
 */
public class OpMessage implements Parcelable {
	public String id;
	public int code;
	public String detail;

	/**
	 * Parcel readers look this field up by name, so it must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new OpMessageCreator();

	/**
	 * Leaves id and detail null and code 0, for filling the fields directly.
	 */
	public OpMessage() {
	}

	public OpMessage(String id, int code) {
		this.id = id;
		this.code = code;
	}

	public OpMessage(String id, int code, String detail) {
		this(id, code);
		this.detail = detail;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	/**
	 * Write order id, code, detail must match OpMessageCreator.parseMessage.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(code);
		dest.writeString(detail);
	}
}
