/*
 * Rebuilds AOEMessage objects from a Parcel for Android's Parcelable machinery, reading fields in
 * exactly the order AOEMessage.writeToParcel writes them.
 */
package cn.evledex.pns.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AOEMessageCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return readMessage(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newMessageArray(size);
	}
	
	public AOEMessage readMessage(Parcel in){
		AOEMessage message = new AOEMessage();
		message.msgId = in.readString();
		message.uid = in.readString();
		message.topic = in.readString();
		// The length written ahead of the byte array sizes the buffer; readByteArray then fills it
		// and expects that same length.
		int size = in.readInt();
		message.preContent = new byte[size];
		in.readByteArray(message.preContent);
		message.content = in.readString();
		message.reserve = in.readString();
		message.encrypted = in.readInt();
		message.pushMode = in.readByte();
		message.pkgName = in.readString();
		message.moduleSerial = in.readByte();
		message.bind = in.readByte();
		
		return message;
	}
	
	public AOEMessage[] newMessageArray(int size){
		return new AOEMessage[size];
	}

}
