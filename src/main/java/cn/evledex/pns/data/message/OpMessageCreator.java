/*
 * Rebuilds OpMessage objects and arrays from a Parcel for Android's Parcelable machinery.
 */
package cn.evledex.pns.data.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * OpMessage的Parcelable创建器
 */
final class OpMessageCreator implements Parcelable.Creator{
	@Override
	public Object createFromParcel(Parcel in) {
		return parseMessage(in);
	}

	/**
	 * Reads id, then code, then detail. Whatever writes the parcel must use the same order, or the
	 * fields shift.
	 */
	public OpMessage parseMessage(Parcel in){
		OpMessage r = new OpMessage();
		r.id = in.readString();
		r.code = in.readInt();
		r.detail = in.readString();

		return r;
	}

	public OpMessage[] createArray(int size) {
		return new OpMessage[size];
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}
}
