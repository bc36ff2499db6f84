/*
 * Identifies one app by app id, package name and uid, and moves it as JSON text or through an
 * Android Parcel. Equality and hashing both use all three fields, null-safe, so instances work as
 * set or map keys. The Parcel order in writeToParcel must match PNSAppCreator.readApp.
 */
package cn.evledex.pns.data;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Parcel;
import android.os.Parcelable;

public class PNSApp implements Parcelable{
	String appId;
	String pkgName;
	/**
	 * Starts empty rather than null, so a JSON object without a uid key keeps this value while
	 * appId and pkgName stay null.
	 */
	String uid = "";
	
	public static final Parcelable.Creator CREATOR = new PNSAppCreator();
	
	public PNSApp(){}
	
	public PNSApp(JSONObject jobj){
		// A JSONException stops parsing but is swallowed, leaving any field not yet read at its
		// default.
		try {
			if(jobj.has("appId")){
				this.appId = jobj.getString("appId");
			}
			if(jobj.has("pkgName")){
				this.pkgName = jobj.getString("pkgName");
			}
			if(jobj.has("uid")){
				this.uid = jobj.getString("uid");
			}
		} catch (JSONException e) {
			
		}
	}
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getPkgName() {
		return pkgName;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String toJsonString(){
		JSONObject jsonObj = new JSONObject();
		try {
			// org.json drops a key whose value is null, so a null appId or pkgName is simply
			// absent from the output.
			jsonObj.put("appId", this.appId);
			jsonObj.put("pkgName", this.pkgName);
			jsonObj.put("uid", this.uid);
		} catch (JSONException e) {
			
		}
		
		return jsonObj.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PNSApp other = (PNSApp) obj;
		if (appId == null) {
			if (other.appId != null)
				return false;
		} else if (!appId.equals(other.appId))
			return false;
		if (pkgName == null) {
			if (other.pkgName != null)
				return false;
		} else if (!pkgName.equals(other.pkgName))
			return false;
		if (uid == null) {
			if (other.uid != null)
				return false;
		} else if (!uid.equals(other.uid))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appId == null) ? 0 : appId.hashCode());
		result = prime * result + ((pkgName == null) ? 0 : pkgName.hashCode());
		result = prime * result + ((uid == null) ? 0 : uid.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		return "PNSApp [appId=" + this.appId + ", pkgName="
				+ this.pkgName + ", uid=" + this.uid + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appId);
		dest.writeString(pkgName);
		dest.writeString(uid);
	    
	}
}
