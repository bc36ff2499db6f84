/*
 * Rebuilds PNSApp objects from a Parcel, reading appId, pkgName and uid in the order
 * PNSApp.writeToParcel writes them; a uid written as null comes back null.
 */
package cn.evledex.pns.data;

import android.os.Parcel;
import android.os.Parcelable;

final class PNSAppCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return readApp(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newAppArray(size);
	}

	public PNSApp readApp(Parcel in) {
		PNSApp app = new PNSApp();
		app.appId = in.readString();
		app.pkgName = in.readString();
		app.uid = in.readString();
		return app;
	}
	
	public PNSApp[] newAppArray(int size) {
		return new PNSApp[size];
	}

}
