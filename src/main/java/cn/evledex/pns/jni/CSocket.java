/*
 * Static JNI socket calls into the richpush native library: create returns an int id that close,
 * send and rcvMsg then take, and a library load failure is only printed.
 */
package cn.evledex.pns.jni;

import cn.evledex.pns.progurad.NoProgurad;

public class CSocket implements NoProgurad {

	static {
		try{
			System.loadLibrary("richpush");
		}catch(java.lang.UnsatisfiedLinkError error) {
			error.printStackTrace();
		}
	}
	
	public static native int create(String domain, int port);
	
	public static native boolean close(int id);
		
	public static native boolean send(int id, byte[] data);
	
	public static native byte[] rcvMsg(int id);

	public static native boolean isConnect();
	
	public static native int getLastError();
	
}
