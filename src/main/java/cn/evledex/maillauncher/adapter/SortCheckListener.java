/*
 * Toggle handler for one row of the sort list. It writes the switch state into that folder's
 * showing flag and logs it; the adapter reference is unused.
 */
package cn.evledex.maillauncher.adapter;

import cn.evledex.maillauncher.config.ViewConfig;
import cn.evledex.maillauncher.utils.MailLog;

import com.kyleduo.switchbutton.SwitchButton;

class SortCheckListener implements SwitchButton.OnCheckedChangeListener2 {
    final ViewConfig item;
    final SortFoldersAdapter adapter;

    SortCheckListener(SortFoldersAdapter sortFoldersAdapter, ViewConfig viewConfig) {
        adapter = sortFoldersAdapter;
        item = viewConfig;
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        item.setShowing(isChecked);
        MailLog.i("test", "isChecked2: " + isChecked);
    }
}
