/*
 * Keeps the user list as comma-separated names in PushSyncStore, each name followed by a comma.
 * updateUsers routes a command to remove or add names, each rewriting the whole list through
 * setEncodedUserList. containsUser reads that list, and migrateUsers moves a legacy value into it.
 * buildProtocol builds the device auth packet that RegistrationManager sends.
 */
package cn.evledex.pns.registration;

import android.content.Context;
import android.text.TextUtils;

import cn.evledex.pns.codec.Base64Codec;
import cn.evledex.pns.protocol.PnsBaseProtocol;
import cn.evledex.pns.protocol.PnsDeviceAuthProtocol;
import cn.evledex.pns.util.AppInfo;
import cn.evledex.pns.util.DeviceIdentity;

/**
 * 用户名信息
 */
public class UserListManager {

    /**
     * 构建设备认证协议
     *
     * @param context 上下文
     * @return 协议体
     */
    public static PnsBaseProtocol buildProtocol(Context context) {
        // The device key goes into the sign field and the push app id into the app id field.
        PnsDeviceAuthProtocol protocol = new PnsDeviceAuthProtocol();
        protocol.setDeviceId(DeviceIdentity.getDeviceCid(context));
        protocol.setSign(DeviceIdentity.getDeviceKey(context));
        protocol.setAppId(AppInfo.getPnsId(context));
        return protocol;
    }

    /**
     * 调整用户列表
     *
     * @param context 上下文
     * @param users   通过指令传送的用户名列表
     * @param method  1-移除,2-添加,其他-不处理
     */
    public static void updateUsers(Context context, String[] users, int method) {
        // 0 and any value other than 1 or 2 leave the list unchanged.
        switch (method) {
            case 0:
                break;
            case 1:
                removeUsers(context, users);
                break;
            case 2:
                addUsers(context, users);
                break;
        }
    }

    /**
     * 移除用户名
     */
    private static void removeUsers(Context context, String[] users) {
        StringBuilder u = new StringBuilder();
        String s = PushSyncStore.getDecodedUserList(context);
        if (!TextUtils.isEmpty(s)) {
            // Example: stored "a,b,c," and users ["b"] gives "a,c,". split drops the trailing
            // empty entry, and an empty stored list writes an empty string.
            String[] hostUsers = s.split(",");
            boolean isExists = false;
            for (int i = 0; i < hostUsers.length; i++) {
                isExists = false;
                for (int j = 0; j < users.length; j++) {
                    if (hostUsers[i].equals(users[j])) {
                        isExists = true;
                        break;
                    }
                }

                if (!isExists) {
                    u.append(hostUsers[i]).append(",");
                }
            }
        }
        PushSyncStore.setEncodedUserList(context, u.toString());
    }

    /**
     * 增加用户名
     */
    private static void addUsers(Context context, String[] users) {
        // New names are put in front and the old string is kept whole: stored "a,b," plus
        // ["b","c"] becomes "c,a,b,". Duplicates inside users are not collapsed, since each is
        // checked only against the stored names.
        StringBuilder u = new StringBuilder();
        String s = PushSyncStore.getDecodedUserList(context);
        if (!TextUtils.isEmpty(s)) {
            String[] hostUsers = s.split(",");
            boolean isExists = false;
            for (int i = 0; i < users.length; i++) {
                isExists = false;
                for (int j = 0; j < hostUsers.length; j++) {
                    if (users[i].equals(hostUsers[j])) {
                        isExists = true;
                        break;
                    }
                }

                if (!isExists) {
                    u.append(users[i]).append(",");
                }
            }

            u.append(s);
        } else {
            for (String user : users) {
                u.append(user).append(",");
            }
        }
        PushSyncStore.setEncodedUserList(context, u.toString());
    }

    /**
     * 判断是否存在用户名
     *
     * @param context 上下文
     * @param user    用户名
     * @return true-存在;false-不存在;
     */
    public static boolean containsUser(Context context, String user) {
        String us = PushSyncStore.getDecodedUserList(context);
        if (!TextUtils.isEmpty(us)) {
            // Matching is exact and case-sensitive; an empty list always gives false.
            String[] users = us.split(",");
            for (int i = 0; i < users.length; i++) {
                if (user.equals(users[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 将旧版存储的用户名迁移为编码后的新存储
     *
     * @param context 上下文
     */
    public static void migrateUsers(Context context) {
        // Runs only when getVersionCode returns exactly 29. setUserList replaces any existing "u2"
        // list and empties "u", so a second call finds nothing to move.
        if (SharedPrefsHelper.getVersionCode() == 29) {
            String encodedU = PushSyncStore.getU(context);
            if (!TextUtils.isEmpty(encodedU)) {
                PushSyncStore.setUserList(context, Base64Codec.encode(encodedU));
            }
        }
    }
}
