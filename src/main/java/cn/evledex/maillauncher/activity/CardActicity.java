package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Arrays;

import cn.evledex.maillauncher.login.CookieStore;
import cn.evledex.maillauncher.ui.LinkmanPopupWindow;

/**
 * 名片上的一项(联系人、邮件地址、链接、电话号码或文字)的操作菜单。
 * 以Intent启动:EXTRA_TYPE为contact/mail/link/phone/text,EXTRA_CONTENT为该项内容
 */
public class CardActicity extends Activity {
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_CONTENT = "content";

	LinkmanPopupWindow linkManWindow;
	/** 联系人的邮件地址 */
	String linkManInfo;
	String clickContent;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		// A plain WebViewClient keeps page loads inside this view instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		clickContent = getIntent().getStringExtra(EXTRA_CONTENT);
		linkManInfo = clickContent;
		// String.valueOf turns a missing extra into "null". That falls through to the text-only
		// menu instead of throwing in equals.
		String type = String.valueOf(getIntent().getStringExtra(EXTRA_TYPE));
		if (type.equals("contact")) {
			linkManWindow = new LinkmanPopupWindow(this, Arrays.asList("新建联系人", "添加到已有联系人"), new ContactActionListener(this));
		} else if (type.equals("mail")) {
			linkManWindow = new LinkmanPopupWindow(this, Arrays.asList("写邮件", "复制"), new MailActionListener(this));
		} else if (type.equals("link")) {
			linkManWindow = new LinkmanPopupWindow(this, Arrays.asList("打开链接", "复制"), new LinkActionListener(this));
		} else if (type.equals("phone")) {
			linkManWindow = new LinkmanPopupWindow(this, Arrays.asList("拨打电话", "复制"), new PhoneActionListener(this));
		} else {
			// Any other type, including a missing one, offers only copying.
			linkManWindow = new LinkmanPopupWindow(this, Arrays.asList("复制"), new TextActionListener(this));
		}
		// Deferred until the view is attached. A popup shown directly in onCreate has no window
		// token yet.
		webView.post(new Runnable() {
			@Override
			public void run() {
				linkManWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	/**
	 * 新建联系人
	 */
	void toContacts(String email) {
		// Opens the new-contact editor with the email filled in. The activity finishes right
		// after, so the menu does not stay behind.
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
		startActivity(intent);
		finish();
	}

	/**
	 * 添加到已有联系人
	 */
	void saveExist(String email) {
		// Lets the user pick an existing contact to receive the email.
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
		startActivity(intent);
		finish();
	}

	/**
	 * 用139邮箱给该地址写邮件
	 */
	void setEmailWith139(String address) {
		// The address is encoded so characters such as '+' or '&' survive as the "to" value. The
		// page loads in this activity's own web view, and the activity stays open.
		loadOnWebView("http://html5.mail.10086.cn/html/compose.html?sid=" + CookieStore.getSid() + "&to="
				+ Uri.encode(address));
	}

	void copyText(String text) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the current clipboard content under the label "card". The activity finishes
		// right after the toast.
		clipboard.setPrimaryClip(ClipData.newPlainText("card", text));
		Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
		finish();
	}

	void loadOnWebView(String url) {
		webView.loadUrl(url);
	}
}
