package cn.evledex.pns.report;

import android.content.Context;

/**
 * 点击路由类
 */
public class ClickRouter {

    /**
     * Created on the first getInstance call and kept for the process; later calls reuse it and
     * ignore their Context.
     */
    private static volatile ClickRouter instance = null;

    private ReportCache cache;

    private ClickRouter(Context context) {
        this.cache = new ReportCache(context);
    }

    /**
     * Only the first caller's Context is kept, inside the ReportCache.
     */
    public static ClickRouter getInstance(Context context) {
        if (instance == null) {
            synchronized (ClickRouter.class) {
                if (instance == null) {
                    instance = new ClickRouter(context);
                }
            }
        }
        return instance;
    }

    /**
     * 统计10001的点击数据
     * 
     * @param count 统计类型
     */
    public void reportCount(int count) {
        // Stored as action 10001 with content "type=<count>&amp;count=1", so the argument is
        // written as the type.
        cache.dispatch(10001, count, null, null);
    }

    /**
     * 统计20000的点击数据
     * 
     * @param msgId 统计的消息id
     * @param uid 用户唯一标识
     */
    public void reportMessage(String msgId, String uid) {
        // The dispatch count argument is not used for action 20000; only msgId and uid reach the
        // stored content.
        cache.dispatch(20000, 0, msgId, uid);
    }
}
