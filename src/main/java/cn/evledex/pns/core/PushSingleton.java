package cn.evledex.pns.core;

import android.content.Context;

public class PushSingleton {

	private static volatile PushSingleton instance = null;

	private PushSingleton() {
	}

	public static PushSingleton getInstance2() {
		if (instance == null) {
			synchronized (PushSingleton.class) {
				if (instance == null)
					instance = new PushSingleton();
			}
		}
		return instance;
	}
	
	public void init(Context context){
		if (null == instance){
			throw new IllegalArgumentException("you must call getInstance() first");
		}
	}
}
