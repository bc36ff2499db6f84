package cn.evledex.maillauncher.request;

import com.taltavik.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.evledex.automail.framework.io.StreamUtils;
import cn.evledex.task.Communication;
import cn.evledex.task.ReceivedBody;

/**
 * 以POST发送请求实体的表单,200的应答内容交回实体
 */
public class ScanRequest extends Communication {
	private static final int TIMEOUT = 15 * 1000;

	public ScanRequest(ReceivedBody entity) {
		super(entity);
	}

	@Override
	protected void doWork() throws IOException {
		// The entity passed in must be a RequestEntity, or this cast throws ClassCastException.
		RequestEntity entity = (RequestEntity) state;
		HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(
				new URL(entity.describe()).openConnection());
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(entity.getSendData().getBytes("UTF-8"));
			out.close();
			entity.code = conn.getResponseCode();
			// Only a 200 answer has its body read and handed to the entity; any other code is
			// marked ERROR_SERVER.
			if (entity.code == HttpURLConnection.HTTP_OK) {
				entity.setReceiveData(new String(StreamUtils.readAll(conn.getInputStream()), "UTF-8"));
				entity.status = "SUCCESS";
			} else {
				entity.status = "ERROR_SERVER";
			}
		} finally {
			conn.disconnect();
		}
	}

	@Override
	protected void onError(IOException e) {
		e.printStackTrace();
		String msg = e.getMessage();
		// The status is read from the exception text: "timed out" gives TIMEOUT, "refused" gives
		// ERROR_SERVER, anything else or no message gives ERROR_NET.
		state.status = msg != null && msg.contains("timed out") ? "TIMEOUT"
				: msg != null && msg.contains("refused") ? "ERROR_SERVER" : "ERROR_NET";
	}
}
