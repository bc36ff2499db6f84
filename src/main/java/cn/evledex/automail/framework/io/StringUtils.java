/*
 * Null-safe emptiness test that returns true for null or a zero-length string; whitespace counts
 * as content.
 */
package cn.evledex.automail.framework.io;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
