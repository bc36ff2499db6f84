/*
 * Handles WebView requests for new windows and file uploads on behalf of WebViewActivity. A new
 * window is opened as a new tab, and its WebView is handed back to the engine. The legacy
 * openFileChooser overloads and onShowFileChooser all end in openFileInput. openFileInput stores
 * the pending callback on the activity and starts a system content chooser, so the activity's
 * result handling must answer that callback.
 */
package cn.evledex.maillauncher.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.evledex.maillauncher.utils.MailLog;

public class MailWebChromeClient extends WebChromeClient {
	private WebViewActivity mActivity;
	private WebView mailWebView;
	
	public MailWebChromeClient(WebView webView,WebViewActivity activity) {
		this.mailWebView = webView;
		this.mActivity = activity;
	}
	
	@Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
            boolean isUserGesture, Message resultMsg) {
		MailLog.i("test","onCreateWindow");
        // addTab must leave the new tab's view in mCurrentWebView. That view is placed in the
        // transport, and sendToTarget delivers it to the engine as the popup window.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        mActivity.addTab(false,mActivity.mViewFlipper.getDisplayedChild());
        transport.setWebView(mActivity.mCurrentWebView);
        resultMsg.sendToTarget();
        return true;
    }
	
	public void openFileChooser(ValueCallback<Uri> uploadFile,String acceptType) {
		MailLog.i("test","openFileChooser 3.0");
		this.openFileChooser(uploadFile,acceptType,null);
	
	}
	
	/**
	 * Overloads chain 1-arg to 2-arg to 3-arg, so every legacy path reaches openFileInput with the
	 * single-Uri callback and a null array callback.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		MailLog.i("test","openFileChooser 2.2");
		this.openFileChooser(uploadFile,null);
	
	}
	

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> fileUploadCallback, FileChooserParams fileChooserParams) {
		// Returning true tells WebView this callback will be answered.
		openFileInput(null, fileUploadCallback);
        return true;
    }
	
	public  void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		MailLog.i("test","openFileChooser 4.1");
		openFileInput(uploadFile,null);
	}
	
	protected void openFileInput(ValueCallback<Uri> mFileUploadCallbackFirst,ValueCallback<Uri[]> mFileUploadCallbackSecond) {
        // A previous request still pending is answered with null before being replaced, so that
        // earlier page upload ends instead of waiting forever.
        if (mActivity.mFileUploadCallbackFirst != null) {
            mActivity.mFileUploadCallbackFirst.onReceiveValue(null);
        }
        mActivity.mFileUploadCallbackFirst = mFileUploadCallbackFirst;
        
        if (mActivity.mFileUploadCallbackSecond != null) {
            mActivity.mFileUploadCallbackSecond.onReceiveValue(null);
        }
        mActivity.mFileUploadCallbackSecond = mFileUploadCallbackSecond;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*"); 
		// The activity must match this request code when it routes the result to
		// mFileUploadCallbackFirst or mFileUploadCallbackSecond.
		mActivity.startActivityForResult(
                Intent.createChooser(i, "请选择上传文件方式"),
                51426);
	}
}
