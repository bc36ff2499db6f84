/*
 * Builds the pass-through socket connection and posts its first connect attempt as soon as the
 * object is constructed.
 */
package cn.evledex.pns.connection;

import android.content.Context;

import cn.evledex.pns.connection.net.Connection;

public class ConnectionManager extends Connection {
	

	/**
	 * 透传Socket连接
	 * 
	 * @param context
	 */
	public ConnectionManager(Context context) {
		super(context);
		this.scheduleConnect();
	}
}
