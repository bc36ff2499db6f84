/*
 * List adapter for the side menu, backed directly by the static FolderManager.folders list. Each
 * row shows a folder's icon or a colored circle, its name and its unread count. Rows of unchecked
 * folders are hidden, and the selected state marks the current folder. Clicking a row goes through
 * LeftMenuClickListener, which builds the folder's page address with buildPageUrl and hands it to
 * the PageJumpListener given by the caller.
 */
package cn.evledex.maillauncher.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.maillauncher.config.ViewConfig;
import cn.evledex.maillauncher.login.CookieStore;
import cn.evledex.maillauncher.login.FolderManager;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.webview.MailWebViewClient;
import cn.evledex.maillauncher.webview.WebViewActivity;
import cn.evledex.maillauncher.ui.CircleDrawable;

import mail139.launcher.R;

public class LeftMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	PageJumpListener pageJumpListener;

	/**
	 * This base address ends in sid=, so a session id must be appended before use.
	 */
	public String welcomeUrl = "http://html5.mail.10086.cn/html/welcome.html?sid=";

	public LeftMenuAdapter(Activity context, PageJumpListener listener) {
		inflater = LayoutInflater.from(context);
		pageJumpListener = listener;
	}

	static class LeftMenuHolder {
		ImageView icon;
		TextView name;
		TextView unreadCount;
		RelativeLayout itemLayout;
	}

	@Override
	public int getCount() {
		return FolderManager.folders.size();
	}

	@Override
	public Object getItem(int position) {
		return FolderManager.folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		LeftMenuHolder holder;

		// Row views are inflated once and their child views cached in the tag. Recycled rows reuse
		// them, so every field below must be set on each call.
		if (convertView == null) {
			holder = new LeftMenuHolder();
			convertView = inflater.inflate(R.layout.item_list_leftmenu, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_folder_icon);
			holder.name = (TextView) convertView.findViewById(R.id.txt_folder_name);
			holder.unreadCount = (TextView) convertView.findViewById(R.id.txt_unread_number);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rlyt_left_menu_item);
			convertView.setTag(holder);
		} else {
			holder = (LeftMenuHolder) convertView.getTag();
		}
		ViewConfig viewConfig = FolderManager.folders.get(position);
		// 是否显示
		if (!viewConfig.isChecked()) {
			// Hidden rows still count toward getCount and keep their position.
			holder.itemLayout.setVisibility(View.GONE);
		} else {
			holder.itemLayout.setVisibility(View.VISIBLE);
		}

		// isSecure serves as the current-folder marker; LeftMenuClickListener sets it on the
		// clicked folder.
		if (viewConfig.isSecure()) {
			holder.itemLayout.setSelected(true);
		} else {
			holder.itemLayout.setSelected(false);
		}

		// 判断是否是自定义文件夹颜色
		if (viewConfig.getWidth() == 5) { // 自定义文件夹颜色
			// When getWidth is 5, getHeight indexes folderColors and must lie within that array.
			// The circle size is screen width / 20, so 54 px on a 1080-px-wide screen.
			String backColor = FolderManager.folderColors[viewConfig.getHeight()];
			CircleDrawable drawable = new CircleDrawable(Color.parseColor(backColor),
					WebViewActivity.screenWidth / 20); // 图片大小根据屏幕宽度来定
			holder.icon.setImageDrawable(drawable);
		} else {
			// Otherwise getType holds the drawable resource id used as the icon.
			holder.icon.setImageResource(FolderManager.folders.get(position).getType());
		}
		holder.name.setText(FolderManager.folders.get(position).getAccount());
		// The unread count comes from getLevel. Zero or less hides the badge; a level of 3 shows
		// "3" in the skin text color.
		if (FolderManager.folders.get(position).getLevel() > 0) {
			holder.unreadCount.setTextColor(MailWebViewClient.skinTextColor);
			holder.unreadCount.setText(FolderManager.folders.get(position).getLevel() + "");
			holder.unreadCount.setVisibility(View.VISIBLE);
		} else {
			holder.unreadCount.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind, so a recycled row points at the folder now at
		// this position.
		holder.itemLayout.setOnClickListener(new LeftMenuClickListener(this, viewConfig));
		return convertView;
	}

	/**
	 * Builds the folder page address, with getSize as the folder id. Id 9 uses the subscription
	 * list page and any other id the mail list page. For sid abc and id 1 the result is
	 * ...mailList.html?sid=abc&fid=1&isTop=undefined. A non-null getTitle is then appended with no
	 * separator.
	 */
	final String buildPageUrl(ViewConfig config) {
		String tempStr = "";
		if (config.getSize() != 9) {
			tempStr = "http://html5.mail.10086.cn/html/mailList.html?sid=";
		} else {
			tempStr = "http://html5.mail.10086.cn/html/subscribeList.html?sid=";
		}
		tempStr += CookieStore.getSid();
		tempStr += "&fid=" + config.getSize();
		tempStr += "&isTop=undefined";
		if (null != config.getTitle()) {
			tempStr += config.getTitle();
		}
		MailLog.i("test", "tempUrl "+ tempStr);
		return tempStr;
	}

	/**
	 * Receives the address built for a clicked folder.
	 */
	public interface PageJumpListener {
		void gotoNewPage(String pageUrl);
	}

}
