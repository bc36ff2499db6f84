package mail139.umcsdk.net;

import mail139.umcsdk.framework.net.ACommunication;
import mail139.umcsdk.framework.net.impl.PostCommunication302;
import mail139.umcsdk.framework.net.impl.PostCommunicationSSL;

/**
 * Sends a request over HTTPS or HTTP, as its URL says.
 */
public class HttpRequestSender {
	private final NetRequest request;

	public HttpRequestSender(NetRequest request) {
		this.request = request;
	}

	/**
	 * @return 1 sent; 2 no answer (network); 3 the server answered with an error status
	 */
	public int send() {
		// The scheme picks the transport: https URLs go over SSL, all others through
		// PostCommunication302.
		ACommunication communication = request.url.startsWith("https")
				? new PostCommunicationSSL(request) : new PostCommunication302(request);
		communication.execute();
		if ("SUCCESS".equals(request.sentStatus)) {
			return 1;
		}
		// Any response code above 0 means the server answered, giving 3; none means no answer,
		// giving 2.
		return request.http_ResponseCode > 0 ? 3 : 2;
	}
}
