package cn.evledex.automail.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 重要信息加密:DES/ECB/PKCS5Padding,与服务端约定的密钥,输出大写十六进制
 */
public class DesCipher {
    private static final String KEY = "12345678";

    /**
     * ECB with a fixed key means equal inputs always give equal output. Each 8-byte block becomes
     * 16 hex chars, so a 5-byte input gives 16 chars and an 8-byte input, padded to 16 bytes,
     * gives 32 chars.
     */
    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
