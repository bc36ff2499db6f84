/*
 * Keeps the launcher's mailbox folder lists in static shared lists and merges them with folder
 * data from the server and the local database. A server response goes through
 * handleFolderResponse, which rebuilds serverFolders from the default set and fills in unread
 * counts and the custom and tag folders. syncFolders then merges serverFolders into folders.
 * replaceFolders loads saved Folders entities into folders, and toFolders converts an item back.
 * ViewConfig fields are reused: account holds the folder name, level the unread count, size the
 * fid and height the colour.
 */
package cn.evledex.maillauncher.login;

import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.config.ViewConfig;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.StringUtil;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.mygreendao.Folders;

import com.taltavik.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mail139.launcher.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderManager {
    /**
     * The merged list that callers read. initFolders and replaceFolders reassign this reference,
     * while syncFolders refills it in place, so code holding an older reference only sees
     * syncFolders' changes.
     */
    public static List<ViewConfig> folders = Collections.synchronizedList(new ArrayList<ViewConfig>());
    /**默认文件夹items**/
    public static List<ViewConfig> defaultFolders = Collections.synchronizedList(new ArrayList<ViewConfig>());
    /**系统文件夹items**/
    public static List<ViewConfig> systemFolders = Collections.synchronizedList(new ArrayList<ViewConfig>());
    /**标签文件夹items**/
    public static List<ViewConfig> tagFolders = Collections.synchronizedList(new ArrayList<ViewConfig>());
    /**自定文件夹items**/
    public static List<ViewConfig> customFolders = Collections.synchronizedList(new ArrayList<ViewConfig>());
    /**记录从服务器拿到的文件夹items**/
    public static List<ViewConfig> serverFolders = Collections.synchronizedList(new ArrayList<ViewConfig>());

    /**
     * Colour palette as "#RRGGBB" strings.
     */
    public static String[] folderColors = {
            "#FF0000",
            "#FF9900",
            "#C19A00",
            "#00A301",
            "#009898",
            "#CCCC99",
            "#FF6633",
            "#CC6666",
            "#AD33AD",
            "#9900FF",
            "#99CC66",
            "#66CCCC",
            "#3399FF",
            "#2B8787",
            "#855C85",
            "#6699FF",
            "#3385D6",
            "#335CAD",
            "#5F27B3",
            "#262ED7",
            "#D5D2C0",
            "#B5BFCA",
            "#999999",
            "#666666",
            "#333333",
            "#729C3B",
            "#58A8B4",
            "#5883BF",
            "#6D72BA",
            "#E3A325",
            "#DA8A22",
            "#B34731",
            "#BB4C91",
            "#995AAE",
            "#CC0000",
            "#FCD468"
    };

    /**
     * Scans the whole list and keeps the last item whose name matches, returning null if none
     * does. A null name argument returns null, but an item with a null account throws.
     */
    public static ViewConfig findFolderByName(String name, List<ViewConfig> list) {
        ViewConfig viewConfig = null;

        for (ViewConfig item : list) {
            if (item != null && item.getAccount().equals(name)) {
                viewConfig = item;
            }
        }

        return viewConfig;
    }

    // 将ViewConfig转换为实体对象
    public static Folders toFolders(ViewConfig item) {
        String account = UserUtils.getLoginAccount();

        Folders f = null;

        if (!StringUtil.isNullOrEmpty(account)) {
            f = new Folders(null, item.getAccount(), account, new Integer(item.getLevel()),
                    new Integer(item.getSize()), new Integer(item.getWidth()), Boolean.valueOf(item
                    .isChecked()),
                    new Integer(item.getHeight()));
        }

        return f;
    }

    /**
     * Runs only while folders is empty. systemFolders and folders get two separate calls, so they
     * hold distinct objects and editing one list's items does not touch the other's.
     */
    public static void initFolders() {
        if (folders.size() == 0) {
            systemFolders = FolderManager.createDefaultFolders();
            folders = FolderManager.createDefaultFolders();
        }
    }

    /**
     * 将item的未读数和颜色复制到itemTarget
     */
    public static void copyFolderState(ViewConfig itemTarget, ViewConfig item) {
        // Only the unread count and colour are copied; name, fid and the checked/showing flags of
        // the target are kept, so local display choices survive a server sync.
        itemTarget.setLevel(item.getLevel());
        itemTarget.setHeight(item.getHeight());
    }

    /**
     * Synchronized on the class so that two responses cannot rebuild serverFolders and the custom
     * and tag lists at the same time.
     */
    public static synchronized void handleFolderResponse(String rspJsonStr) {
        if (rspJsonStr == null) {
            return;
        }
        try {
            JSONObject response = JSONObjectInstrumentation.init(rspJsonStr);
            // Any code other than S_OK leaves all lists untouched.
            if (response.has("code") && "S_OK".equals(response.getString("code"))) {
                MailLog.i("test", "code: S_OK");
                // serverFolders is rebuilt from fresh defaults on each response so counts from an
                // earlier response do not linger. The custom and tag lists are cleared because
                // parsing re-adds them.
                serverFolders = createDefaultFolders();
                customFolders.clear();
                tagFolders.clear();
                if (response.has("todoTaskCount")) {
                    // createDefaultFolders has just added this name and parsing has not run yet,
                    // so the lookup finds the default item.
                    ViewConfig folder = findFolderByName("待办任务", serverFolders);
                    MailLog.i("test", "todoTaskCount: " + response.getInt("todoTaskCount"));
                    // A non-numeric count throws JSONException, which skips parsing and
                    // syncFolders, so folders keeps its previous contents.
                    folder.setLevel(response.getInt("todoTaskCount"));
                }
                if (response.has("unreadStarCount")) {
                    ViewConfig folder = findFolderByName("星标邮件", serverFolders);
                    MailLog.i("test", "unreadStarCount: " + response.getInt("unreadStarCount"));
                    folder.setLevel(response.getInt("unreadStarCount"));
                }
                if (response.has("var")) {
                    JSONArray array = response.getJSONArray("var");
                    parseFolderEntries(array);
                }
                // 将从服务器拿到的文件夹items和本地数据库的文件夹进行同步


                syncFolders();
            }
        } catch (JSONException e) {
            // On a parse failure, serverFolders may already be partly rebuilt, but folders is not
            // changed.
            e.printStackTrace();
        }
    }

    /**
     * 将显示状态同步到勾选状态
     */
    public static void applyFolderFlags(List<ViewConfig> folders) {
        for (ViewConfig folder : folders) {
            folder.setChecked(folder.isShowing());
        }
    }

    // 将服务器取回的数据解析并放入文件夹items中
    public static void parseFolderEntries(JSONArray entries) {

        // Entry types: 1 updates a default folder with the same name, 3 adds a custom folder and 5
        // adds a tag folder. Entries lacking name or type, or of any other type, are skipped. Each
        // entry has its own try, so one bad entry does not stop the rest.
        for (int i = 0; i < entries.length(); i++) {
            try {
                JSONObject entry = (JSONObject) entries.get(i);
                if (entry.has("name") && entry.has("type")) {
                    if (1 == entry.getInt("type")) {
                        // A type-1 entry whose name is not among the defaults is ignored.
                        ViewConfig folder = findFolderByName(entry.getString("name"), serverFolders);
                        if (folder != null) {
                            updateFolderStats(entry, folder);
                        }
                    } else if (3 == entry.getInt("type")) {
                        addCustomFolder(entry);
                    } else if (5 == entry.getInt("type")) {
                        addTagFolder(entry);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 添加一个分类文件夹
    public static void addCustomFolder(JSONObject entry) {
        // Fills a fresh custom item from the entry: fid into size, name into account and
        // stats.unreadMessageCount into level. Missing keys leave the item's constructor defaults.
        ViewConfig folder = createCustomFolder();

        try {
            if (entry.has("fid")) {
                folder.setSize(entry.getInt("fid"));
            }

            if (entry.has("name")) {
                folder.setAccount(entry.getString("name"));
            }

            if (entry.has("stats")) {
                JSONObject stats = entry.getJSONObject("stats");
                if (stats.has("unreadMessageCount")) {
                    folder.setLevel(stats.getInt("unreadMessageCount"));
                }
            }

            // The same object goes into both lists. Because an exception earlier skips these adds,
            // a malformed entry is added to neither list.
            customFolders.add(folder);
            serverFolders.add(folder);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 添加一个标签分类文件夹
    public static void addTagFolder(JSONObject entry) {
        // Like addCustomFolder, but it also stores folderColor in height and records the item in
        // tagFolders.
        ViewConfig folder = createTagFolder();

        try {
            if (entry.has("fid")) {
                folder.setSize(entry.getInt("fid"));
            }

            if (entry.has("name")) {
                folder.setAccount(entry.getString("name"));
            }

            //设置文件夹颜色
            if (entry.has("folderColor")) {
                folder.setHeight(entry.getInt("folderColor"));
            }

            if (entry.has("stats")) {
                JSONObject stats = entry.getJSONObject("stats");
                if (stats.has("unreadMessageCount")) {
                    folder.setLevel(stats.getInt("unreadMessageCount"));
                }
            }

            // A JSONException above skips both adds, so a tag is never in one list without the
            // other.
            tagFolders.add(folder);
            serverFolders.add(folder);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //保存从服务器返回的文件夹未读邮件数
    public static void updateFolderStats(JSONObject entry, ViewConfig folder) {
        // Overwrites only fid and unread count on the existing default item; its name and flags
        // stay as created.
        try {
            if (entry.has("fid")) {
                folder.setSize(entry.getInt("fid"));
            }

            if (entry.has("stats")) {
                JSONObject stats = entry.getJSONObject("stats");
                if (stats.has("unreadMessageCount")) {
                    MailLog.i("test", "unreadMessageCount: " + stats.getInt("unreadMessageCount"));
                    folder.setLevel(stats.getInt("unreadMessageCount"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike findFolderByName, items with a null account are tolerated because the call is made on
     * the argument, but a null name throws. The last match wins and no match gives null.
     */
    public static ViewConfig findFolderByNameNonNull(String name, List<ViewConfig> list) {
        ViewConfig viewConfig = null;
        for (ViewConfig item : list) {
            if (name.equals(item.getAccount())) {
                viewConfig = item;
            }
        }
        return viewConfig;
    }

    /**
     * 创建默认文件夹
     */
    public static List<ViewConfig> createDefaultFolders() {
        // Returns a new list of ten items on each call, so callers never share item objects. Only
        // the inbox name comes from a string resource, and only the inbox is marked secure.
        List<ViewConfig> list = new ArrayList<ViewConfig>();

        String inbox = MailLauncherApplication.getInstance().getString(R.string.input_box);
        ViewConfig item = new ViewConfig(inbox, R.mipmap.inbox_mail_icon, 0,
                true, true, true, 1, 1,
                0, null);
        item.setSecure(true);
        list.add(item);
        list.add(new ViewConfig("已发送", R.mipmap.sent_mail_icon, 0, true, 3, 1));
        list.add(new ViewConfig("草稿箱", R.mipmap.draft_mail_icon, 0, true, 2, 1));
        list.add(new ViewConfig("已删除", R.mipmap.delete_mail_icon, 0, true, 4, 1));
        list.add(new ViewConfig("垃圾邮件", R.mipmap.delete_mail_icon, 0, false, 5, 1));
        list.add(new ViewConfig("VIP邮件", R.mipmap.vip_mail_icon, 0, false, 0, 1, "&vip=1"));
        list.add(new ViewConfig("服务邮件", R.mipmap.service_mail_icon, 0, false, 8, 1));
        list.add(new ViewConfig("星标邮件", R.mipmap.star_mail_icon, 0, false, 0, 1, "&isShowMarkMail=1"));
        list.add(new ViewConfig("待办任务", R.mipmap.todo_task_icon, 0, false, 0, 1, "&isShowTaskMail=1"));
        list.add(new ViewConfig("订阅邮件", R.mipmap.order_mail_icon, 0, false, 9, 1));
        return list;
    }

    /**
     * 将勾选状态同步到显示状态
     */
    public static void applyFolderDisplay(List<ViewConfig> list) {
        for (ViewConfig item : list) {
            item.setShowing(item.isChecked());
        }
    }

    //创建一个自定义文件夹
    public static ViewConfig createCustomFolder() {
        // The name "custom" is a placeholder that callers replace with setAccount.
        return new ViewConfig("custom", R.mipmap.custom_folder_icon, 0, false, 100,
                3);
    }

    //将数据库中的文件夹items放入内存文件夹列表中
    public static void replaceFolders(List<Folders> entities) {
        // Builds a new list from stored entities. Type 1 reuses the matching object from
        // systemFolders, so edits here also show up in systemFolders. Types 3 and 5 get new items
        // named from the entity. Any other type, or a system name not present in systemFolders, is
        // dropped.
        List<ViewConfig> configs = new ArrayList<ViewConfig>();
        for (Folders entity : entities) {
            String name = entity.getName();
            int type = entity.getFolderType();
            int unreadCount = entity.getUnreadCount();
            int fid = entity.getFid();
            boolean isShow = entity.getIsShow();
            int folderColor = entity.getFolderColor();

            ViewConfig item = null;
            if(type == 1) {
                // If systemFolders is still empty because initFolders never ran, no system folders
                // come back from the database.
                item = findFolderByNameNonNull(name, FolderManager.systemFolders);
            } else if(type == 3) {
                item = createCustomFolder();
                item.setAccount(name);
            } else if(type == 5){
                item = createTagFolder();
                item.setAccount(name);
            }

            if(item!=null) {
                // Secure is cleared on every item and set again only for the one named 收件箱.
                item.setSecure(false);
                item.setLevel(unreadCount);
                item.setSize(fid);
                item.setChecked(isShow);
                item.setShowing(isShow);
                item.setHeight(folderColor);
                if("收件箱".equals(name)) {
                    item.setSecure(true);
                }
                configs.add(item);
            }
        }

        // Replaces the reference instead of refilling the list.
        folders = configs;
    }

    public static ViewConfig createTagFolder() {
        // The name "tag" is a placeholder that callers overwrite with the entity or entry name.
        return new ViewConfig("tag", R.mipmap.custom_folder_icon, 0, false, 1000,
                5);
    }

    /**
     * 同步从服务器取回和本地数据库的文件夹数据
     */
    public static void syncFolders() {
        // First pass: each local folder still present on the server is kept in local order, with
        // the server's count and colour; the rest are dropped. Second pass: server folders missing
        // locally are appended in server order. For example, local [收件箱, A] and server [收件箱, B]
        // give [收件箱 with the server counts, B].
        List<ViewConfig> synFolders = Collections.synchronizedList(new ArrayList<ViewConfig>());
        synFolders.clear();
        for (ViewConfig item : folders) {
            ViewConfig itemTarget = findFolderByNameNonNull(item.getAccount(), serverFolders);

            if (itemTarget != null) {
                copyFolderState(item, itemTarget);
                synFolders.add(item);
            } else {
                MailLog.i("test", "remove folder: " + item.getAccount());
            }
        }

        for (ViewConfig item : serverFolders) {
            ViewConfig itemTarget = findFolderByNameNonNull(item.getAccount(), folders);
            if (itemTarget == null) {
                MailLog.i("test", "add folder: " + item.getAccount());
                synFolders.add(item);
            }
        }
        MailLog.i("test", "synFolders");
        // Clearing and refilling keeps the same list object, so holders of the folders reference
        // see the result.
        folders.clear();
        folders.addAll(synFolders);
    }

    //清除所有文件夹的secure标记
    public static void clearFolderChecked() {
        // Only secure is cleared here; the checked and showing flags are left as they are.
        for (ViewConfig folder : folders) {
            folder.setSecure(false);
        }
    }
}
