/*
 * Logs a request's tag, identity hash, URL, message and processing step at debug level, only while
 * the SDK debug flag is set.
 */
package cn.evledex.automail.framework.net;

import cn.evledex.automail.NativeMailActivationSDK;
import cn.evledex.automail.framework.log.LogWriter;

public class NetLogger {
	private static LogWriter logger = LogWriter.getInstance();

	public static final void logRequest(NetRequest request, String tag, String message, String step) {
		if (NativeMailActivationSDK.debug){
			// The hex identity hash tells apart separate requests that share a tag and URL.
			logger.debug(tag, String.format("[F:%s(%s)][url:%s][%s][step:%s]", request.tag, Integer.toHexString(request.hashCode()), request.url,
					message, step));
		}
	}
}
