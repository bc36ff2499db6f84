/*
 * Computes the MD5 digest of a string and returns it as a 32-character hexadecimal string, in
 * lowercase or uppercase; PnsInfoRequest uses the uppercase form for its request code.
 */
package cn.evledex.automail.framework.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static final String md5Hex(String value) {
        String strDes = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently on devices with different defaults.
            byte[] bt = md5.digest(value.getBytes());
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < bt.length; i++) {
                // Bytes below 0x10 get a leading zero so each byte yields exactly two hex digits;
                // for example, 0x0A becomes "0a" rather than "a".
                if (Integer.toHexString(0xFF & bt[i]).length() == 1) {
                    strBuf.append("0").append(Integer.toHexString(0xFF & bt[i]));
                } else {
                    strBuf.append(Integer.toHexString(0xFF & bt[i]));
                }
            }
            strDes = strBuf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Stays null if MD5 is unavailable, and md5HexUpper would then throw on toUpperCase.
        return strDes;
    }

    public static final String md5HexUpper(String value) {
        return md5Hex(value).toUpperCase();
    }
}
