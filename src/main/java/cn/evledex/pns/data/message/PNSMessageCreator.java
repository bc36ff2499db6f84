/*
 * Rebuilds PNSMessage objects and arrays from a Parcel, as the counterpart of
 * PNSMessage.writeToParcel.
 */
package cn.evledex.pns.data.message;

import android.os.Parcel;
import android.os.Parcelable;

final class PNSMessageCreator implements Parcelable.Creator {
	
	@Override
	public Object createFromParcel(Parcel in) {
		return parseMessage(in);
	}

	/**
	 * Reads uid, topic, then content, matching the write order in PNSMessage.writeToParcel.
	 * Changing the order on one side alone mixes up the fields.
	 */
	public PNSMessage parseMessage(Parcel in){
		PNSMessage r = new  PNSMessage();

		r.uid = in.readString();
		r.topic = in.readString();
		r.content = in.readString();
		
		return r;
	}
	
	public PNSMessage[] createArray(int size) {
		return new PNSMessage[size];
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

}
