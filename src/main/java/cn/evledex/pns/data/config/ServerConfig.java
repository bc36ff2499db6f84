/*
 * Mutable holder for the server socket address and HTTP URL, filled by
 * ConfigManager.loadProperties; either may be null, which ConfigManager's getters handle with
 * fallbacks.
 */
package cn.evledex.pns.data.config;

import cn.evledex.pns.data.ServerAddress;

final class ServerConfig {
	protected ServerAddress address;
	protected String url;
	final ConfigManager manager;
	
	public ServerConfig(ConfigManager manager) {
		super();
		this.manager = manager;
	}

	public ServerAddress getAddress() {
		return address;
	}

	public void setAddress(ServerAddress address) {
		this.address = address;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getUrl(){
		return this.url;
	}
}
