package cn.evledex.automail.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 二级密码解密:AES/ECB/PKCS5Padding,密钥为pwdKey的UTF-8字节(补零或截断到16字节),密文为Base64
 */
public class PwdEncryptor {
    public static String decrypt(String cipherText, String key) {
        try {
            // The key is zero-padded or cut to 16 bytes. "abc" gives 3 bytes and 13 zeros, while a
            // 20-byte key uses only its first 16.
            byte[] keyBytes = new byte[16];
            byte[] given = key.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(given, 0, keyBytes, 0, Math.min(16, given.length));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure returns null: bad Base64, a wrong key, bad padding, or a null argument.
            return null;
        }
    }
}
