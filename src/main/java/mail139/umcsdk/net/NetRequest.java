package mail139.umcsdk.net;

import android.content.Context;

import java.util.UUID;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiverListener;

/**
 * A call to the sign-in server: every parameter goes in the URL, which starts with the server
 * address and the common parameters; subclasses append their own in buildUrl.
 */
public abstract class NetRequest extends AEntity {
	protected Context context;
	protected String version = "1.0";
	protected String appId;
	/**
	 * 32 hex characters: a UUID without its 4 hyphens, new for each request.
	 */
	protected String msgId = UUID.randomUUID().toString().replace("-", "");
	/**
	 * Fixed when the request object is built, not when it is sent.
	 */
	protected String timestamp = String.valueOf(System.currentTimeMillis());
	protected StringBuilder urlBuilder;

	/**
	 * Does not call buildUrl: subclasses set their own fields first.
	 */
	public NetRequest(Context context, IReceiverListener receiverListener) {
		super(receiverListener);
		this.context = context;
		appId = context.getPackageName();
		// Reads the server URL now, so isTest must be set before the request is built; gives e.g.
		// <server>?version=1.0&appid=<package>&msgid=...&timestamp=..., and subclasses append
		// &name=value pairs.
		urlBuilder = new StringBuilder(UMCSDK.getInstance().getServerUrl()).append("?version=").append(version)
				.append("&appid=").append(appId).append("&msgid=").append(msgId).append("&timestamp=").append(timestamp);
	}

	protected abstract void buildUrl();

	@Override
	public String getSendData() {
		// Empty body: every parameter travels in the URL.
		return "";
	}

	@Override
	public void decodeReceiveData() {
	}
}
