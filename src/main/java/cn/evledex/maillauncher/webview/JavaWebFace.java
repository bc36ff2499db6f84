/*
 * Bridges page JavaScript to the app: each @JavascriptInterface method forwards unchanged to the
 * NewWindowFace given at construction, which performs the window, WebView-clearing, slide-menu or
 * redirect action.
 */
package cn.evledex.maillauncher.webview;

import android.webkit.JavascriptInterface;

public class JavaWebFace
{
	NewWindowFace mNewWindowFace;

	public JavaWebFace(NewWindowFace mNewWindowFace)
	{
		this.mNewWindowFace = mNewWindowFace;
		
	}

	@JavascriptInterface  
	public void openNewWindow(String url)
	{
		mNewWindowFace.newWindow(url);
	}
	
	@JavascriptInterface  
	public void cleanWebView()
	{
		mNewWindowFace.cleanWebView();
	}
	
	@JavascriptInterface  
	public void openSlideMenu()
	{
		mNewWindowFace.openSlideMenu();
	}
	@JavascriptInterface
	public void redirect()
	{
		mNewWindowFace.redirect();
	}
	/**
	 * Implemented by the host screen. Its methods are called from JavaScript calls, so they can
	 * run outside the main thread.
	 */
	public interface NewWindowFace
	{
		void newWindow(String url);
		void cleanWebView();
		void openSlideMenu();
		void redirect();
	}
}
