package cn.evledex.automail.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SdkHelper {
    public enum ResourceType {
        Drawable("drawable"), Id("id"), Layout("layout");

        final String typeName;

        ResourceType(String typeName) {
            this.typeName = typeName;
        }
    }

    /**
     * 按名称查找资源id,找不到时为0
     */
    public static int getResourceId(Context context, String name, ResourceType type) {
        // Looks up the name in the host app's package under the type's folder name. It returns 0
        // when nothing matches.
        return context.getResources().getIdentifier(name, type.typeName, context.getPackageName());
    }

    public static String hmacSha256Hex(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
                // Lowercase hex, 64 chars for the 32-byte digest. DesCipher uses uppercase
                // instead.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure returns null, including a null key or message.
            return null;
        }
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 登录方式:中国移动卡为"3",其他为"0"
     */
    public static String getLoginType(Context context) {
        try {
            String imsi = TelephonyHelper.getInstance(context).getSubscriberId();
            // Matched by IMSI prefix. An empty IMSI matches none of them and gives "0".
            for (String prefix : new String[] {"46000", "46002", "46004", "46007", "46008"}) {
                if (imsi.startsWith(prefix)) {
                    return "3";
                }
            }
        } catch (SecurityException e) {
            // A missing phone-state permission falls back to "0".
            e.printStackTrace();
        }
        return "0";
    }
}
