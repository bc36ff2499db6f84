/*
 * JNI binding whose class initialiser loads the richpush native library and only prints a load
 * failure; createMonitor returns an int.
 */
package cn.evledex.pns.jni;

import cn.evledex.pns.progurad.NoProgurad;

public class CMonitor implements NoProgurad {

	static {
		try{
			System.loadLibrary("richpush");
		}catch(java.lang.UnsatisfiedLinkError error) {
			error.printStackTrace();
		}
	}
	
	public native int createMonitor(String domain, String host, String appId, String appKey, int localPort);
}
