// Stand-in for the support library's ContextCompat (support-v4 r7, the served jar, lacks it):
// pass-through to the platform calls it wraps.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        // Context.getColor exists from API 23 only, while the support class falls back to
        // Resources.getColor on older versions.
        return context.getColor(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
