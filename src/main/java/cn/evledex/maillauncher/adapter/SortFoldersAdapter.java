/*
 * Adapter for the folder sort screen, backed by the static FolderManager.defaultFolders list. The
 * constructor refills that list with every folder except the first. removeItem and insertItem edit
 * it in place and refresh the view. Each row shows a folder name with a switch bound to that
 * folder's showing flag.
 */
package cn.evledex.maillauncher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evledex.maillauncher.config.ViewConfig;
import cn.evledex.maillauncher.login.FolderManager;

import com.kyleduo.switchbutton.SwitchButton;

import mail139.launcher.R;

public class SortFoldersAdapter extends BaseAdapter {
    private Context context;

    public SortFoldersAdapter(Context context) {
        this.context = context;
        // subList(1, size) skips index 0: with 5 folders it copies indexes 1 to 4. folders must
        // not be empty, since subList(1, 0) throws.
        int size = FolderManager.folders.size();
        FolderManager.defaultFolders.clear();
        // Only the list is new; its ViewConfig objects are the same ones held in folders, so flag
        // changes show in both lists.
        FolderManager.defaultFolders.addAll(FolderManager.folders.subList(1, size));
    }

    static class SortHolder {
        TextView title;
        SwitchButton toggle;
    }

    /**
     * Positions here are one less than in folders because the first folder is skipped.
     */
    public void removeItem(int i) {
        FolderManager.defaultFolders.remove(i);
        notifyDataSetChanged();
    }

    public void insertItem(ViewConfig viewConfig, int i) {
        FolderManager.defaultFolders.add(i, viewConfig);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return FolderManager.defaultFolders.size();
    }

    @Override
    public Object getItem(int i) {
        return FolderManager.defaultFolders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortHolder holder = null;
        if (convertView == null) {
            holder = new SortHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_sort_listview_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.txt_folder_name);
            holder.toggle = (SwitchButton) convertView.findViewById(R.id.sb_ios);
            convertView.setTag(holder);
        } else {
            holder = (SortHolder) convertView.getTag();
        }
        final ViewConfig item = FolderManager.defaultFolders.get(position);
        holder.title.setText(item.getAccount());
        // The switch state comes from isShowing, which SortCheckListener updates when the switch
        // is toggled.
        holder.toggle.setCheckedImmediately(item.isShowing());
        // A fresh listener on each bind ties the switch to the folder now at this position.
        holder.toggle.setOnCheckedChangeListener2(new SortCheckListener(this, item));
        return convertView;
    }
}
