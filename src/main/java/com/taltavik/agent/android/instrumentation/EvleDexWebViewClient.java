package com.taltavik.agent.android.instrumentation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.agent.android.FeatureFlags;
import com.taltavik.agent.android.logging.AgentLog;
import com.taltavik.agent.android.logging.AgentLogFactory;
import com.taltavik.agent.android.evledex.ErrorInfo;
import com.taltavik.agent.android.evledex.WebViewInfo;
import com.taltavik.agent.android.util.Util;
import com.taltavik.agent.android.util.WebViewScriptInject;

/**
 * extends android.webkit.WebViewClient to collect errors occurred from WebView
 * 
 */
public class EvleDexWebViewClient extends WebViewClient {
	private AgentLog log = AgentLogFactory.getAgentLog();
	private String url;

	/**
	 * JavaScript file is injected when the page has been loaded by WebView
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		// The superclass callback always runs first, so disabling injection never changes the base
		// WebViewClient behavior.
		super.onPageFinished(view, url);
		if (!FeatureFlags.isEnabled(FeatureFlags.WebviewInject)) {
			log.debug("Seems to close webview inject");
			return;
		}

		// Any url containing "http" passes, so the "https" check never adds a case; file and data
		// urls are skipped.
		if (url.contains("http") || url.contains("https")) {
			WebViewScriptInject.injectScriptFile(view, url);
		}
	}

	@SuppressLint("NewApi")
	/**
	 * JavaScript is enabled when the page starts to be loaded by WebView
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		if (!FeatureFlags.isEnabled(FeatureFlags.WebviewInject)) {
			log.debug("Seems to close webview inject");
			return;
		}

		// Settings cannot be changed without a view, so nothing is recorded for a null view.
		if (view == null)
			return;

		// Stored so onReceivedError reports the page that started loading rather than the failing
		// subresource url.
		this.url = url;

		if (url.contains("http") || url.contains("https")) {
			WebSettings webSettings = view.getSettings();
			// A page whose host turned JavaScript off is left as the host set it.
			if (!webSettings.getJavaScriptEnabled())
				return;
			// DOM storage is only enabled from API level 7, the first level this setter is called
			// for here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
				webSettings.setDomStorageEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

			Util.invokeWebView(view);
		}
	}

	/**
	 * Records the error against the current WebView info, creating one if none exists yet.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		WebViewInfo webViewInfo = WebViewScriptInject.getWebViewInfo();

		if (webViewInfo == null) {
			// Creates a record on demand, so an error arriving before any script injection is
			// still kept.
			webViewInfo = new WebViewInfo(getClassName(view));

			webViewInfo.initialize();
		}

		ErrorInfo errorInfo = new ErrorInfo();
		errorInfo.setErrorCode(errorCode);
		errorInfo.setDescription(description);
		// The failing url passed in is only logged; the recorded url is the one from the last
		// onPageStarted.
		errorInfo.setFailingUrl(this.url);

		webViewInfo.addError(errorInfo);

		log.debug("errorCode::" + errorCode + "  description::" + description + "  failingUrl::" + failingUrl);

		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	private static String getClassName(WebView view) {
		String str = "null";
		try {
			// A context that is not an Activity throws ClassCastException here, and the name falls
			// back to "null".
			str = view == null ? "null" : "WebView@" + ((Activity) view.getContext()).getClass().getSimpleName();
		} catch (Exception localException) {
		}

		return str;
	}
}
