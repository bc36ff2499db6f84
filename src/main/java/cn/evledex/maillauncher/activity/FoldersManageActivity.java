package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import cn.evledex.maillauncher.adapter.SortFoldersAdapter;
import cn.evledex.maillauncher.config.ViewConfig;
import cn.evledex.maillauncher.login.FolderManager;
import cn.evledex.maillauncher.webview.WebViewActivity;
import mail139.launcher.R;

/**
 * 文件夹管理:拖动排序,开关显示;离开时保存(收件箱固定在第一位)
 */
public class FoldersManageActivity extends Activity {
	SortFoldersAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folders_manage);
		// Folders are loaded and their display flags applied before the adapter is built, so it
		// starts from the stored state.
		FolderManager.initFolders();
		FolderManager.applyFolderDisplay(FolderManager.folders);
		mAdapter = new SortFoldersAdapter(this);
		DragSortListView list = (DragSortListView) findViewById(R.id.lv_sort_folders);
		list.setDropListener(new FolderDropListener(this));
		list.setAdapter(mAdapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves only when the screen is really closing, not on every pause.
		if (isFinishing()) {
			List<ViewConfig> sorted = new ArrayList<ViewConfig>();
			// Entry 0 of folders keeps first place, and the sortable defaultFolders follow in
			// their dragged order.
			sorted.add(FolderManager.folders.get(0));
			sorted.addAll(FolderManager.defaultFolders);
			FolderManager.applyFolderFlags(sorted);
			// folders is refilled in place rather than replaced, so anything holding this list
			// sees the new order.
			FolderManager.folders.clear();
			FolderManager.folders.addAll(sorted);
			// Saved only after folders holds the new order.
			WebViewActivity.saveFolders();
		}
	}
}
