/*
 * Keeps one process-wide instance that resolves the push server's socket address and HTTP URL and
 * sets up device identifiers. The constructor creates the ServerConfig before loadProperties fills
 * it, then builds DeviceInfo. Values come from the asset named properties, with AppInfo and a
 * fixed URL as fallbacks, and the getters fall back again if a value is empty.
 */
package cn.evledex.pns.data.config;

import android.content.Context;
import android.text.TextUtils;

import cn.evledex.pns.data.ServerAddress;
import cn.evledex.pns.util.AppInfo;
import cn.evledex.pns.util.DeviceIdentity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigManager {
	private Context context;
	private static ServerConfig serverConfig = null;
	private static DeviceInfo deviceInfo;
	
	// 单例模式
	private static volatile ConfigManager instance = null;
	
	private ConfigManager(Context con) {
		this.context = con;
		serverConfig = new ServerConfig(this);
		loadProperties();
		initDeviceInfo();
	}
	
	/**
	 * Double-checked locking on the volatile field builds the instance once; only the first
	 * caller's Context is kept, and later ones are ignored.
	 */
	public static ConfigManager getInstance(Context con) {
		if (instance == null) {
			synchronized (ConfigManager.class) {
				if (instance == null) {
					instance = new ConfigManager(con);
				}
			}
		}
		return instance;
	}
	private void loadProperties() {
		InputStream in = null;
		try {
			in = context.getAssets().open("properties");
			Properties p = new Properties();
			p.load(in);
			// 初始化服务器地址
			serverConfig.setAddress(new ServerAddress(p.getProperty("ip"), Integer.valueOf(p.getProperty("port"))));
			serverConfig.setUrl(p.getProperty("Http"));
		} catch (Exception e) {
			serverConfig.setAddress(AppInfo.getSocketAddress(context));
			serverConfig.setUrl(getDefaultUrl());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private String getDefaultUrl() {
		return "https://push-server.example:8443/rsv/";
	}
	
	public void initDeviceInfo() {
		deviceInfo = new DeviceInfo(this);
		deviceInfo.setDeviceId(DeviceIdentity.getDeviceCid(context));
		deviceInfo.setClientId(DeviceIdentity.getDeviceCid(context));

	}
	
	public String getServerUrl() {
		return serverConfig != null && !TextUtils.isEmpty(serverConfig.getUrl()) ? serverConfig.getUrl() : getDefaultUrl();
	}

	public ServerAddress getServerAddress() {
		return serverConfig != null && serverConfig.getAddress() != null ? serverConfig.getAddress() : AppInfo.getSocketAddress(context);
	}

}
