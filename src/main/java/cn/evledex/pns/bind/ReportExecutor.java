/*
 * Queues tag add and remove requests on one static pool of five threads. Each TagRequest builds
 * its URL and body on the caller's thread and posts when the pool runs it.
 */
package cn.evledex.pns.bind;

import android.content.Context;

import cn.evledex.pns.bind.tag.TagRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReportExecutor {
    private Context context;
    private static volatile ReportExecutor instance = null;
    private static final ExecutorService executor = Executors
            .newFixedThreadPool(5);

    public static ReportExecutor getInstance(Context context) {

        // Double-checked locking on a volatile field; the first caller's Context is kept and later
        // ones are ignored.
        if (instance == null) {
            synchronized (ReportExecutor.class) {
                if (instance == null) {
                    instance = new ReportExecutor(context);
                }
            }
        }
        return instance;
    }

    private ReportExecutor(Context context) {
        this.context = context;
    }

    public void addTag(String tagName, String uid) {
        executor.submit(new TagRequest(context, tagName, uid, 0));
    }

    public void removeTag(String tagName, String uid) {
        executor.submit(new TagRequest(context, tagName, uid, 1));
    }

}
