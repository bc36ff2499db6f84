/*
 * Holds one user-operation log entry as plain strings, to be filled by setters and then handed on.
 * LogSendThread passes it to EventLogUploader.saveEventLog, and LogUploadTask reads its getters to
 * build a signed upload URL. Because it is Serializable, every field is part of its serialized
 * form, including those with setters only. The class does no validation except in setNetworkType,
 * which stores a network name in place of the code it is given.
 */
package mail139.umcsdk.log;

import java.io.Serializable;

public class LogInfo implements Serializable{
	/**
	 * Sent URL-encoded and hashed raw into the upload signature; if it is null, URLEncoder.encode
	 * throws and the URL build stops here.
	 */
	private String operaction;
	private String operactionType;
	private String pageType;
	private String loginType;
	private String authType;
	/**
	 * Holds a name, not a code: only setNetworkType writes it, so it is null until that call and
	 * afterwards is one of CMNET, CMWAP, WIFI or NONE.
	 */
	private String networkType;
	
	/**
	 * Stored in plain form; LogUploadTask encrypts it with AesUtils before sending and signs the
	 * encrypted text.
	 */
	private String account;
	private String clientId;
	private String status;
	private String speed;
	private String authStartTime;
	private String authEndTime;
	private String initStatus;
	private String serviceId;
	
	private String serverTime;
	private String resultCode;
	/**
	 * Like smsDesc, this is URL-encoded for the upload and must be non-null, or the rest of the
	 * URL is not built.
	 */
	private String opDesc;
	private String smsStatus;
	private String smsDesc;
	/**
	 * Sent with the upload but left out of its signature hash.
	 */
	private String expertAccredit;
	private String imei;
	private String imsi;
	/**
	 * From id down to recu the class has setters only, so LogUploadTask adds none of these to the
	 * URL.
	 */
	private String id;
	private String time;
	private String domain;
	private String subscriberId;
	private String deviceId;
	private String callDesc;
	private String deviceInfo;
	private String sessionId;
	private String duration;
	private String nick;
	private String timeStamp;
	private String body;
	private String cmds;
	private String recu;
	
	
	public String getImei() {
		return imei;
	}
	
	public void setExpertAccredit(String expertAccredit) {
		this.expertAccredit = expertAccredit;
	}
	
	public String getExpertAccredit() {
		return expertAccredit;
	}
	
	public void setImei(String imei) {
		this.imei = imei;
	}
	
	public String getImsi() {
		return imsi;
	}
	
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	
	public String getOperaction() {
		return operaction;
	}
	
	public void setOperaction(String operaction) {
		this.operaction = operaction;
	}
	
	public String getOperactionType() {
		return operactionType;
	}
	
	public void setOperactionType(String operactionType) {
		this.operactionType = operactionType;
	}
	
	public String getPageType() {
		return pageType;
	}
	
	public void setPageType(String pageType) {
		this.pageType = pageType;
	}
	
	public String getLoginType() {
		return loginType;
	}
	
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	
	public String getAuthType() {
		return authType;
	}
	
	public void setAuthType(String authType) {
		this.authType = authType;
	}
	
	public String getNetworkType() {
		return networkType;
	}
	
	// Maps the network code ("0", "1", "2") to its network name
	public void setNetworkType(String networkCode) {
		// networkCode must be non-null because equals is called on it. Matching is exact, so " 0"
		// or "00" both give NONE, while "2" gives WIFI.
		if (networkCode.equals("0")) {
			networkType = "CMNET";
		}else if (networkCode.equals("1")) {
			networkType = "CMWAP";
		}else if (networkCode.equals("2")) {
			networkType = "WIFI";
		}else{
			// Any other code, including an empty one, sets NONE rather than keeping the earlier
			// value.
			networkType = "NONE";
		}
	}
	
	public String getAccount() {
		return account;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	public String getClientId() {
		return clientId;
	}
	
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getSpeed() {
		return speed;
	}
	
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	
	public String getAuthStartTime() {
		return authStartTime;
	}
	
	public void setAuthStartTime(String authStartTime) {
		this.authStartTime = authStartTime;
	}
	
	public String getAuthEndTime() {
		return authEndTime;
	}
	
	public void setAuthEndTime(String authEndTime) {
		this.authEndTime = authEndTime;
	}
	
	public String getInitStatus() {
		return initStatus;
	}
	
	public void setInitStatus(String initStatus) {
		this.initStatus = initStatus;
	}
	
	public String getServiceId() {
		return serviceId;
	}
	
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * serverTime and resultCode go into the signature in this order, right after serviceId.
	 */
	public String getServerTime() {
		return serverTime;
	}
	
	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public String getResultCode() {
		return resultCode;
	}
	
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	
	public String getOpDesc() {
		return opDesc;
	}
	
	public void setOpDesc(String opDesc) {
		this.opDesc = opDesc;
	}
	
	public String getSmsStatus() {
		return smsStatus;
	}
	
	public void setSmsStatus(String smsStatus) {
		this.smsStatus = smsStatus;
	}
	
	public String getSmsDesc() {
		return smsDesc;
	}
	
	public void setSmsDesc(String smsDesc) {
		this.smsDesc = smsDesc;
	}

	/**
	 * Setters from here on have no matching getter in this class.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setCallDesc(String callDesc) {
		this.callDesc = callDesc;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCmds(String cmds) {
		this.cmds = cmds;
	}

	public void setRecu(String recu) {
		this.recu = recu;
	}

}
