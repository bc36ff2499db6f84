package cn.evledex.maillauncher.webview;

import android.app.Activity;

/**
 * 邮箱页
 */
public class WebViewActivity extends Activity {
}
