/*
 * Watches the mail site's page loads in the activity's WebView and turns URL and cookie changes
 * into app actions. Navigation to the login page, or a finished mail page whose cookie lacks the
 * session entries, triggers exitLogin. exitLogin clears the login flags and closes the activity.
 * Each finished page's cookie also refreshes the shared skin colors and the sid in CookieStore.
 * The class writes directly to many WebViewActivity fields (current_url, last_url, overrideUrl,
 * urlCookie), so it and the activity share that state.
 */
package cn.evledex.maillauncher.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import cn.evledex.maillauncher.fragment.ExitAppDialogFragment;
import cn.evledex.maillauncher.login.CookieStore;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.StringUtil;
import cn.evledex.maillauncher.utils.UserUtils;

import com.taltavik.agent.android.instrumentation.EvleDexWebViewClient;

import mail139.launcher.R;

public class MailWebViewClient extends EvleDexWebViewClient implements ExitAppDialogFragment.ExitCallback{

	private WebViewActivity mActivity;
	private WebView mailWebView;
	/**
	 * Static, so the last skin seen is shared by every instance. updateLeftMenu fires only when a
	 * page reports a different skin.
	 */
	public static String html5Skin = "Blue";
	public static int skinTextColor;
	public static int skinBgColor;
	public static String cookieWebView = null;
	/**
	 * Process-wide guard: only the first cookie that contains Os_SSo_Sid is kept in cookieWebView.
	 */
	public static boolean isQuery = false;
	/**
	 * The URL fields are matched with contains, so any URL containing one of them as a substring
	 * counts as a match.
	 */
	public String login_url = "html5.mail.10086.cn/?rnd=1.0#return";
	public String main_url = "html5.mail.10086.cn/html/welcome.html?sid=";
	public String inbox_url = "html5.mail.10086.cn/html/mailList.html?sid=";// 邮箱地址
	public String url_prefix_10086 = "html5.mail.10086.cn/";
	public String url_login1 = "http://html5.mail.10086.cn/";
	public String url_login2 = "https://html5.mail.10086.cn/";
	public String url_mail_sent_success = "html5.mail.10086.cn/html/success.html?sid=";
	public String check_env_prifix = "tablet.staging.example/";
	public String current_env_prifix = "html5.mail.10086.cn/";

	public MailWebViewClient(WebView webView, WebViewActivity activity) {
		this.mailWebView = webView;
		this.mActivity = activity;
		initUrlPrefix();
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
		// shouldOverrideUrlLoading resets pageNumber to 0, so it counts page starts since the last
		// intercepted navigation.
		WebViewActivity.pageNumber++;
		mActivity.current_url = url;
		MailLog.i("test", "pageStarted:url " + url);
		if (WebViewActivity.rootPage.contains(url)) {
			mActivity.drawerUnLock();
		}
		if (mActivity.current_url != null
				&& mActivity.current_url.contains(inbox_url)) {
			// When the inbox loads and fromCMCC is set, the activity closes.
			if (mActivity.fromCMCC)
			{
				mActivity.finish();
			}
			mActivity.titleView.setVisibility(View.GONE);
		}
		if (mActivity.current_url != null && mActivity.current_url.contains(login_url)) {
			exitLogin();
		}
		// Exact equality, so only the bare site root with no path or query logs the user out here.
		if (mActivity.current_url != null
				&& (mActivity.current_url.equals(url_login1) || mActivity.current_url
						.equals(url_login2))) {
			exitLogin();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		MailLog.i("test", "shouldOverrideUrlLoading url: " + url);
		WebViewActivity.pageNumber = 0;
		boolean bRet = false;

		// 判断是否为电话拨打连接
		if (isTelUrl(url)) {
			mActivity.onPhoneTo(url);
			// tel: links never load in the WebView; returning true cancels the navigation.
			return true;
		}
			
		mActivity.drawerLock();
		mActivity.current_url = url;
		if (mActivity.overrideUrl != null) {
			// last_url takes the previous overrideUrl only if one exists, so it stays null until
			// the second intercepted navigation.
			mActivity.last_url = mActivity.overrideUrl;
		}
		mActivity.overrideUrl = url;

		if (mActivity.current_url != null && mActivity.current_url.contains(login_url)) {
			exitLogin();
			return true;
		}

		// The welcome page is never loaded; the drawer opens instead, and a visible contacts page
		// is reloaded first.
		if (mActivity.current_url != null && mActivity.current_url.contains(main_url)) {
			if (mActivity.mCurrentWebView.getUrl().contains(
					"contacts.html")) {
				mActivity.mCurrentWebView.reload();
			}

			mActivity.openDrawer();
			return true;
		}

		MailLog.i("test", "mActivity.current_url: " + mActivity.current_url);
		
		if (mActivity.current_url != null && mActivity.current_url.contains(url_mail_sent_success)) {
			// 邮件发送成功页无需特殊处理
		}
		// false lets the WebView load every other URL itself.
		return bRet;
	}

	private boolean isTelUrl(String url) {
		return url.startsWith("tel:");
	}
	
	
	/**
	 * 页面加载完成时
	 */
	@Override
	public void onPageFinished(WebView webView, String url) {
		
		// The cookie read here drives the skin and sid updates as well as the logout checks below.
		String cookie = CookieManager.getInstance().getCookie(url);
		getSkinFromCookie(cookie);
		syncSidFromCookie(cookie);

		if (cookie != null && cookie.contains("Os_SSo_Sid")) {
			if (!isQuery) {
				isQuery = true;
				cookieWebView = cookie;
			}
		}
		// Only the first non-null cookie is kept; later pages do not overwrite urlCookie.
		if(mActivity.urlCookie == null)
		{
			mActivity.urlCookie = cookie;
			MailLog.i("test", "urlCookie saved: " + (mActivity.urlCookie != null));
		}
		
		
		MailLog.i("test", "pageEnd url: " + url);
		MailLog.i("test", "pageEnd cookie: " + (cookie != null));
		if (mActivity.current_url != null && mActivity.current_url.contains(url_prefix_10086)) {

			if (cookie != null) {
				// A mail-site page whose cookie lacks RMKEY counts as a lost session. Returning
				// skips super.onPageFinished.
				if (cookie != null
						&& !cookie.contains("RMKEY")) {
					exitLogin();
					return;
				}
				
			} else {
				MailLog.i("test", "tag: " + mailWebView.getTag());
				// With no cookie at all, the session is treated as lost unless the view is a
				// "newWindow" tab, the screen came from "cfscan", or the URL contains "caiyun".
				if (!"newWindow".equals(mailWebView.getTag())) {
					if(!"cfscan".equals(mActivity.comeFrom))
					{
						if(!url.contains("caiyun"))
						{
							exitLogin();
							return;
						}
						
					}
					
				}
			}
			
		}
		
		super.onPageFinished(webView, url);
	}



	final void exitLogin() {

		// Both flags are persisted before the activity finishes, so the next launch sees a
		// logged-out state.
		UserUtils.saveIsLogin(false);
		UserUtils.saveIsAutoLogin(false);
		mActivity.stopPush();
		mActivity.clearNotification();
		mActivity.cleanWebViewCache();
		mActivity.finish();

	}

	
	private void getSkinFromCookie(String cookie){
		MailLog.i("test", "getSkinFromCookie: "+(cookie != null));
		// The cookie name depends on CookieStore.getSkin(). If that returned "K", the cookie
		// "sid=1; html5SkinPathK=Pale" gives index 7 and findindex 21, no ";" after the name so
		// endIndex is 26, and the extracted skin is "Pale".
		String skinStr = "html5SkinPath" + CookieStore.getSkin();
		if(cookie != null ){
			if(cookie.contains(skinStr)){
				int index = cookie.indexOf(skinStr);
				int findindex = cookie.indexOf("=", index) ;
				int endIndex = cookie.indexOf(";", index);
				// The last cookie in the header has no ";" after it.
				if (endIndex == -1) {
					endIndex = cookie.length();
				}
				// Requires at least one character between '=' and the end, so an empty value is
				// ignored.
				if(findindex+1 < endIndex){
					String skin = cookie.substring(findindex+1,endIndex);
					MailLog.i("test", "skin: "+skin);
					// Colors are recomputed on every page even when the skin is unchanged.
					getColorFromSkin(skin, mActivity);
					if(!html5Skin.equals(skin)){
						html5Skin = skin;
						mActivity.updateLeftMenu();
					}
				}
			}
		}
		
	}
	
	/**
	 * Fills the static skin colors for the six known skin names. Any other name, null or empty
	 * leaves the previous colors in place.
	 */
	public static void getColorFromSkin(String skin,Context context) {
		if(!StringUtil.isNullOrEmpty(skin)) {
			if(skin.equals("Blue")) {
				skinTextColor = context.getResources().getColor(R.color.skin_color_blue);
				skinBgColor = context.getResources().getColor(R.color.skin_bg_color_blue);
			} else if(skin.equals("CoolBlack")) {
				skinTextColor = context.getResources().getColor(R.color.skin_color_gray);
				skinBgColor = context.getResources().getColor(R.color.skin_bg_color_gray);
			} else if(skin.equals("Pale")) {
				skinTextColor = context.getResources().getColor(R.color.skin_color_white);
				skinBgColor = context.getResources().getColor(R.color.skin_bg_color_white);
			} else if(skin.equals("Roseo")) {
				skinTextColor = context.getResources().getColor(R.color.skin_color_roseo);
				skinBgColor = context.getResources().getColor(R.color.skin_bg_color_roseo);
			} else if(skin.equals("RedDot")) {
				skinTextColor = context.getResources().getColor(R.color.skin_color_vip_red);
				skinBgColor = context.getResources().getColor(R.color.skin_bg_color_vip_red);
			} else if(skin.equals("IronMan")) {
				skinTextColor = context.getResources().getColor(R.color.skin_color_vip_blue);
				skinBgColor = context.getResources().getColor(R.color.skin_bg_color_vip_blue);
			}
		}
	}
	
	
	private void initUrlPrefix() {
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Any load error also clears the WebView cache.
		super.onReceivedError(view, errorCode, description, failingUrl);
		mActivity.cleanWebViewCache();
		MailLog.i("test", "onReceivedError1 errorCode: " + errorCode);

	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Cancelling makes pages with certificate errors fail to load instead of proceeding.
		handler.cancel();// 证书无效时拒绝加载
	}
	
	
	/**
	 * Parses the Os_SSo_Sid value the same way getSkinFromCookie parses the skin. The value (held
	 * in a variable named skin) is written to CookieStore only when it is non-empty and differs
	 * from the current sid.
	 */
	private void syncSidFromCookie(String cookie){
		if(cookie != null ){
			if(cookie.contains("Os_SSo_Sid")){
				int index = cookie.indexOf("Os_SSo_Sid");
				int findindex = cookie.indexOf("=", index) ;
				int endIndex = cookie.indexOf(";", index);
				if (endIndex == -1) {
					endIndex = cookie.length();
				}
				if(findindex+1 < endIndex){
					String skin = cookie.substring(findindex+1,endIndex);
					String sid = CookieStore.getSid();
					if(! StringUtil.isNullOrEmpty(skin)){
						if (!skin.equals(sid)) {
							CookieStore.setSid(skin);
						}
					}
					
				}
			}
		}
	}

	protected void exitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setMessage(mActivity.getString(R.string.label_exit_content));
		dialog.setTitle(mActivity.getString(R.string.label_exit_tip));
		dialog.setPositiveButton(mActivity.getString(R.string.label_exit_true),new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only the positive button logs out; the negative button just dismisses the
				// dialog.
				exitLogin();
			}

		});

		dialog.setNegativeButton(mActivity.getString(R.string.label_exit_cancle),new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		dialog.create().show();
	}

	/**
	 * Called by ExitAppDialogFragment after showExitDialog registers this client as its listener.
	 * The negative callback is deliberately empty.
	 */
	@Override
	public void doPositiveClick() {
		exitLogin();
	}

	

	@Override
	public void doNegativeClick() {
		
	}
	
	private void showExitDialog(){
		ExitAppDialogFragment fragment = new ExitAppDialogFragment();
		fragment.setListener(MailWebViewClient.this);
		fragment.show(mActivity.getFragmentManager(), "exitDialog");
	}
	
	
	
}
