/*
 * Row click handler for the side menu. It calls FolderManager.clearFolderChecked, builds the
 * folder's page address through the adapter, and marks this folder with setSecure(true). Then it
 * asks the adapter's page listener to open the address.
 */
package cn.evledex.maillauncher.adapter;

import android.view.View;

import cn.evledex.maillauncher.config.ViewConfig;
import cn.evledex.maillauncher.login.FolderManager;

import com.taltavik.agent.android.instrumentation.EventTrace;

class LeftMenuClickListener implements View.OnClickListener {
    final ViewConfig item;
    final LeftMenuAdapter adapter;

    LeftMenuClickListener(LeftMenuAdapter leftMenuAdapter, ViewConfig folder) {
        adapter = leftMenuAdapter;
        item = folder;
    }

    @Override
    public void onClick(View view) {
        EventTrace.onClickEvent(view);
        FolderManager.clearFolderChecked();
        String tempStr = adapter.buildPageUrl(item);
        item.setSecure(true);
        adapter.pageJumpListener.gotoNewPage(tempStr);
    }
}
