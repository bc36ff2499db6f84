package cn.evledex.maillauncher.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.activity.AboutActivity;
import cn.evledex.maillauncher.activity.FoldersManageActivity;
import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.adapter.LeftMenuAdapter;
import cn.evledex.maillauncher.config.ViewConfig;
import cn.evledex.maillauncher.login.CookieStore;
import cn.evledex.maillauncher.login.FolderManager;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.NotificationUtil;
import cn.evledex.maillauncher.utils.UrlConstant;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.mygreendao.Folders;
import cn.evledex.mygreendao.FoldersDao;
import cn.evledex.pns.sdk.PushManager;
import mail139.launcher.R;

/**
 * 邮箱页:网页邮箱(多个窗口在ViewFlipper中),左侧原生文件夹菜单
 */
public class WebViewActivity extends Activity implements JavaWebFace.NewWindowFace, LeftMenuAdapter.PageJumpListener {
	/** 选择上传文件的请求码 */
	static final int FILE_CHOOSER_REQUEST = 51426;
	/** 邮箱页面的域 */
	private static final String MAIL_HOST = "http://html5.mail.10086.cn";

	/**
	 * Static, so shared by every instance and kept after this activity closes.
	 */
	public static int screenWidth;
	public static int pageNumber;
	/** 从菜单打开的页面 */
	public static List<String> rootPage = new ArrayList<String>();

	String current_url;
	String overrideUrl;
	String last_url;
	String urlCookie;
	String comeFrom;
	boolean fromCMCC;
	View titleView;
	WebView mCurrentWebView;
	ViewFlipper mViewFlipper;
	ValueCallback<Uri> mFileUploadCallbackFirst;
	ValueCallback<Uri[]> mFileUploadCallbackSecond;

	private MailWebViewClient mainClient;
	private View leftMenu;
	private boolean drawerLocked;
	private LeftMenuAdapter adapter;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		fromCMCC = getIntent().getBooleanExtra("fromCMCC", false);
		comeFrom = getIntent().getStringExtra("comeFrom");
		titleView = findViewById(R.id.layout_title);
		mViewFlipper = (ViewFlipper) findViewById(R.id.vf_webview);
		leftMenu = findViewById(R.id.layout_left_menu);
		adapter = new LeftMenuAdapter(this, this);
		((ListView) findViewById(R.id.lv_left_menu)).setAdapter(adapter);
		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles; a locked drawer can still be closed but not opened.
				if (leftMenu.getVisibility() == View.VISIBLE) {
					closeDrawer();
				} else if (!drawerLocked) {
					openDrawer();
				}
			}
		});

		findViewById(R.id.txt_manage_folders).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WebViewActivity.this, FoldersManageActivity.class));
			}
		});
		findViewById(R.id.txt_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WebViewActivity.this, AboutActivity.class));
			}
		});

		// Folders and skin colour must be ready before updateLeftMenu paints the menu from them.
		loadFolders();
		MailWebViewClient.getColorFromSkin(MailWebViewClient.html5Skin, this);
		updateLeftMenu();

		// Copied before the first load so the welcome request already carries the login cookies.
		copyLoginCookie();
		// -1 puts the main window at position 0.
		addTab(true, -1);
		// The session id is appended directly to the adapter's welcome address.
		String welcomeUrl = adapter.welcomeUrl + CookieStore.getSid();
		rootPage.add(welcomeUrl);
		mCurrentWebView.loadUrl(welcomeUrl);

		// Created before requestFolders, which adds to it.
		requestQueue = Volley.newRequestQueue(this);
		requestFolders();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从文件夹管理回来时显示新的顺序和开关
		updateLeftMenu();
	}

	/**
	 * 登录得到的cookie交给网页,邮箱页面凭它识别会话
	 */
	private void copyLoginCookie() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Prefers the cookie from this login and falls back to the stored one.
		String cookies = MainActivity.loginCookie != null ? MainActivity.loginCookie : CookieStore.getCookie();
		if (cookies == null) {
			return;
		}
		for (String piece : cookies.split(";")) {
			String cookie = piece.trim();
			// e.g. "Path=/" gives the name "Path"; a piece without '=' is taken whole as its name.
			String name = cookie.contains("=") ? cookie.substring(0, cookie.indexOf('=')) : cookie;
			// Set-Cookie的属性不是cookie
			if (cookie.length() > 0 && !name.matches("(?i)path|domain|expires|max-age|httponly|secure")) {
				cookieManager.setCookie(MAIL_HOST, cookie);
			}
		}
	}

	/**
	 * 先显示本账号保存的文件夹
	 */
	private void loadFolders() {
		// 上一个账号的文件夹不留给这个账号
		FolderManager.folders.clear();
		FolderManager.initFolders();
		// String.valueOf turns a null account into "null", the same key saveFolders uses.
		List<Folders> saved = foldersDao().queryBuilder()
				.where(FoldersDao.Properties.Account.eq(String.valueOf(UserUtils.getLoginAccount()))).list();
		// With nothing saved, the defaults from initFolders stay.
		if (!saved.isEmpty()) {
			FolderManager.replaceFolders(saved);
		}
	}

	private static FoldersDao foldersDao() {
		return MailLauncherApplication.getInstance().daoSession.getFoldersDao();
	}

	/**
	 * 从邮箱服务器取文件夹列表,同步后保存
	 */
	private void requestFolders() {
		requestQueue.add(new StringRequest(UrlConstant.URL_FOLDER_LIST + "?sid=" + Uri.encode(CookieStore.getSid()),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Volley delivers this on the main thread, so the menu can be redrawn
						// directly; saving comes first so the menu shows what was stored.
						FolderManager.handleFolderResponse(response);
						saveFolders();
						updateLeftMenu();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the saved or default folders stay in the menu.
						MailLog.i("test", "folder list failed: " + error);
					}
				}));
	}

	/**
	 * 保存本账号的文件夹(顺序与显示状态)
	 */
	public static void saveFolders() {
		String account = UserUtils.getLoginAccount();
		FoldersDao dao = foldersDao();
		// Deletes this account's rows, then inserts the current list; items that toFolders maps to
		// null are not saved.
		dao.queryBuilder().where(FoldersDao.Properties.Account.eq(String.valueOf(account)))
				.buildDelete().executeDeleteWithoutDetachingEntities();
		for (ViewConfig item : FolderManager.folders) {
			Folders entity = FolderManager.toFolders(item);
			if (entity != null) {
				dao.insert(entity);
			}
		}
	}

	/**
	 * 新建一个网页窗口,放在第index个之后并显示
	 *
	 * @param main 主窗口;其他为网页打开的新窗口
	 */
	void addTab(boolean main, int index) {
		WebView webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Multiple-window support must be on for the page to open new windows.
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		MailWebViewClient client = new MailWebViewClient(webView, this);
		webView.setWebViewClient(client);
		webView.setWebChromeClient(new MailWebChromeClient(webView, this));
		webView.addJavascriptInterface(new JavaWebFace(this), "JavaWebFace");
		if (main) {
			mainClient = client;
		} else {
			// Marks windows opened by the page, as opposed to the main one.
			webView.setTag("newWindow");
		}
		// e.g. index 0 inserts at 1, right after the window now shown.
		mViewFlipper.addView(webView, index + 1);
		mViewFlipper.setDisplayedChild(index + 1);
		mCurrentWebView = webView;
	}

	@Override
	public void newWindow(final String url) {
		// JavaScript interface calls arrive off the UI thread, while WebViews may only be created
		// and used on it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addTab(false, mViewFlipper.getDisplayedChild());
				mCurrentWebView.loadUrl(url);
			}
		});
	}

	@Override
	public void cleanWebView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Closes from the end down; new windows are always inserted after index 0, so the
				// main window stays.
				while (mViewFlipper.getChildCount() > 1) {
					closeTab(mViewFlipper.getChildCount() - 1);
				}
			}
		});
	}

	private void closeTab(int index) {
		WebView closed = (WebView) mViewFlipper.getChildAt(index);
		// Removed before destroy so the flipper never shows a destroyed WebView; e.g. closing 2
		// shows 1.
		mViewFlipper.removeViewAt(index);
		closed.destroy();
		mViewFlipper.setDisplayedChild(Math.max(0, index - 1));
		mCurrentWebView = (WebView) mViewFlipper.getCurrentView();
	}

	@Override
	public void openSlideMenu() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openDrawer();
			}
		});
	}

	/**
	 * 网页要求重新登录
	 */
	@Override
	public void redirect() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainClient.exitLogin();
			}
		});
	}

	@Override
	public void gotoNewPage(String pageUrl) {
		// Loads in whichever window is current, not always the main one.
		rootPage.add(pageUrl);
		mCurrentWebView.loadUrl(pageUrl);
		closeDrawer();
		adapter.notifyDataSetChanged();
	}

	void drawerLock() {
		drawerLocked = true;
	}

	void drawerUnLock() {
		drawerLocked = false;
	}

	void openDrawer() {
		leftMenu.setVisibility(View.VISIBLE);
	}

	private void closeDrawer() {
		leftMenu.setVisibility(View.GONE);
	}

	void onPhoneTo(String telUrl) {
		// ACTION_DIAL only opens the dialer with the number; no call is placed.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl)));
	}

	void stopPush() {
		PushManager.getInstance(this).stopService();
	}

	void clearNotification() {
		NotificationUtil.getInstance().init(this).cancelNotification();
	}

	void cleanWebViewCache() {
		for (int i = 0; i < mViewFlipper.getChildCount(); i++) {
			WebView webView = (WebView) mViewFlipper.getChildAt(i);
			webView.clearCache(true);
			webView.clearHistory();
		}
	}

	/**
	 * 文件夹或皮肤变化后刷新菜单
	 */
	void updateLeftMenu() {
		adapter.notifyDataSetChanged();
		leftMenu.setBackgroundColor(MailWebViewClient.skinBgColor);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILE_CHOOSER_REQUEST) {
			// A cancelled pick still sends null, because an unanswered callback blocks later file
			// choices.
			Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
			if (mFileUploadCallbackFirst != null) {
				mFileUploadCallbackFirst.onReceiveValue(uri);
			} else if (mFileUploadCallbackSecond != null) {
				mFileUploadCallbackSecond.onReceiveValue(uri == null ? null : new Uri[] {uri});
			}
			// Both are cleared so a later result is not sent to a finished request.
			mFileUploadCallbackFirst = null;
			mFileUploadCallbackSecond = null;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 返回键:先关菜单,再在当前窗口后退,再关闭新窗口,最后离开
	 */
	@Override
	public void onBackPressed() {
		if (leftMenu.getVisibility() == View.VISIBLE) {
			closeDrawer();
		} else if (mCurrentWebView.canGoBack()) {
			mCurrentWebView.goBack();
		} else if (mViewFlipper.getChildCount() > 1) {
			closeTab(mViewFlipper.getDisplayedChild());
		} else {
			super.onBackPressed();
		}
	}
}
