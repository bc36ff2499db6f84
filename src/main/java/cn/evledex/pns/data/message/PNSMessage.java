/*
 * Carries a push message's uid, topic and content, and writes them to a Parcel that
 * PNSMessageCreator reads back in the same order.
 */
package cn.evledex.pns.data.message;

import android.os.Parcel;
import android.os.Parcelable;

public class PNSMessage implements Parcelable, PushMessage {

	public String content;
	/**
	 * Defaults to an empty string, while content and topic default to null.
	 */
	public String uid = "";
	public String topic;
	
	public PNSMessage(){};
	
	public String getUid() {
		return uid;
	}

	public String getTopic() {
		return topic;
	}

	public String getContent() {
		return content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(topic);
		dest.writeString(content);
	}
	
	public static final Creator CREATOR = new PNSMessageCreator();

}
