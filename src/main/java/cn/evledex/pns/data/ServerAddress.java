package cn.evledex.pns.data;

/**
 * 推送服务器地址
 */
public class ServerAddress {
	private final String host;
	private final int port;

	public ServerAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		// Formats as host:port, e.g. port 443 gives "host:443".
		return host + ":" + port;
	}
}
