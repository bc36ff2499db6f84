package mail139.umcsdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
	/**
	 * AES/ECB/PKCS5Padding under the key's UTF-8 bytes, zero-padded or cut to 16, as Base64; an
	 * empty result for nothing to encrypt or a failure.
	 */
	public static String encrypt(String plain, String key) {
		if (plain == null) {
			return "";
		}
		try {
			// Key bytes past 16 are dropped; a shorter key leaves trailing zeros, e.g. a 10-byte
			// key gets 6 zero bytes.
			byte[] keyBytes = new byte[16];
			byte[] given = key.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(given, 0, keyBytes, 0, Math.min(16, given.length));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			// NO_WRAP keeps the output on one line.
			return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
