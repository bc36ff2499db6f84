/*
 * Drop handler for the folder sort list. It moves a folder within FolderManager.defaultFolders
 * through the adapter, which refreshes the list.
 */
package cn.evledex.maillauncher.activity;

import cn.evledex.maillauncher.config.ViewConfig;
import cn.evledex.maillauncher.login.FolderManager;

import com.mobeta.android.dslv.DragSortListView;

class FolderDropListener implements DragSortListView.DropListener {
    final FoldersManageActivity activity;

    FolderDropListener(FoldersManageActivity foldersManageActivity) {
        activity = foldersManageActivity;
    }

    @Override
    public void drop(int from, int to) {
        // A drop on the same position changes nothing. Removal happens first, so to is an index
        // into the shortened list: moving 0 to 2 in [A,B,C] gives [B,C,A].
        if (from != to) {
            ViewConfig item = FolderManager.defaultFolders.get(from);
            activity.mAdapter.removeItem(from);
            activity.mAdapter.insertItem(item, to);
        }
    }
}
