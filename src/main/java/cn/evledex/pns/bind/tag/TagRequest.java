/*
 * Carries one user tag change to the server. The constructor stores tag name, uid and operation
 * type, then init and send prepare the URL and XML body. ReportExecutor runs the object on its
 * pool, where BaseRequest posts it, and outcomes are only logged.
 */
package cn.evledex.pns.bind.tag;

import android.content.Context;
import android.util.Xml;

import cn.evledex.pns.bind.BaseRequest;
import cn.evledex.pns.data.config.ConfigManager;
import cn.evledex.pns.registration.Logger;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

/**
 * 用户标签设置接口
 */
public class TagRequest extends BaseRequest {
	private String tagName;
	/**
	 * 0 adds and 1 removes, as ReportExecutor passes them.
	 */
	private int opType;
	private String uid;
	
	/**
	 * Skips the BaseRequest(Context) constructor, so baseUrl is loaded from ConfigManager here,
	 * before send() builds the URL.
	 */
	public TagRequest(Context context, String tagName, String uid, int optype) {
		// The implicit BaseRequest() call still creates the retry client and zeroes retryCount.
		// Fields are set before init and send because buildXml reads them.
		this.context = context;
		baseUrl = ConfigManager.getInstance(context).getServerUrl();
		this.opType = optype;
		this.uid = uid;
		this.tagName = tagName;
		init();
		send();
	}

	@Override
	public void init() {
		operation = "tagSetting";
	}

	@Override
	public void onError(int statuscode, String summary) {
		Logger.info("ClientTagEntity", "ClientTag----onFailed");
	}

	@Override
	public void onSuccess(String result) {
		String resultCode = parseResultCode(result);
		if (resultCode.equalsIgnoreCase("S_OK")) {
			Logger.info("ClientTagEntity", "ClientTag----onSuccess");
		}
	}
	/**
	 * Body e.g.
	 * <tagSetting><opType>0</opType><tagName>t</tagName><uid>u</uid><platform>Android</platform></tagSetting>;
	 * null if serialization throws.
	 */
	protected String buildXml(String operationName) {
		String xml = null;
		try {
			XmlSerializer serializer = Xml.newSerializer();
			OutputStream out = new ByteArrayOutputStream();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);

			serializer.startTag(null, operationName);

			serializer.startTag(null, "opType");
			serializer.text(String.valueOf(opType));
			serializer.endTag(null, "opType");

			serializer.startTag(null, "tagName");
			serializer.text(tagName);
			serializer.endTag(null, "tagName");

			serializer.startTag(null, "uid");
			serializer.text(uid);
			serializer.endTag(null, "uid");

			serializer.startTag(null, "platform");
			serializer.text("Android");
			serializer.endTag(null, "platform");

			serializer.endTag(null, operationName);

			serializer.endDocument();
			serializer.flush();
			xml = out.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml;
	}

	@Override
	public void send() {
		// The URL path is clientTag while the body root uses operation, which is tagSetting.
		url = buildUrl("clientTag");
		String xml = buildXml(operation);
		setBody(xml);
	}

	
}
