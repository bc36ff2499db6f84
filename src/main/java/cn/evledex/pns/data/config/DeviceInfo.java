/*
 * Holds the device id and client id that ConfigManager.initDeviceInfo sets, both from the same
 * device cid, plus its owning manager.
 */
package cn.evledex.pns.data.config;

final class DeviceInfo {
	protected String deviceId;
	protected String clientId;
	final ConfigManager manager;
	
	public DeviceInfo(ConfigManager manager) {
		super();
		this.manager = manager;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
}
