/*
 * Decrypts byte arrays with AES under a key derived from a string. The constructor only keeps the
 * string's UTF-8 bytes. The first decrypt call builds the key through getKey and padKey, then
 * initialises a Cipher in decrypt mode and caches it. Later calls reuse that same key and Cipher.
 */
package cn.evledex.pns.codec;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
	
	private Cipher cipher;
	private Key key;
	private int keyLength = 16;
	private int blockSize = 8;
	private byte[] keyBytes;

	public AesDecryptor(String privateKey) {
		if (privateKey == null || "".equals(privateKey.trim())) {
			throw new IllegalArgumentException("Private Key Cannot Be Empty.");
		}
		this.keyBytes = getUtf8Bytes(privateKey);

	}

	/**
	 * Fits the stored bytes to exactly keyLength bytes: a longer key is cut and a shorter one ends
	 * in zero bytes. For the 16-byte length used here, a 5-byte key keeps bytes 0 to 4, and bytes
	 * 5 to 15 are zero.
	 */
	private Key padKey(int keyLength, String algorithm) {
		int length = keyBytes.length;
		byte[] paddedKeyBytes = new byte[keyLength];
		if (length >= keyLength) {
			System.arraycopy(keyBytes, 0, paddedKeyBytes, 0, keyLength);
		} else {
			int padLength = keyLength - length;
			System.arraycopy(keyBytes, 0, paddedKeyBytes, 0, length);
			for (int i = 0; i < padLength; i++) {
				paddedKeyBytes[length++] = 0;
			}
		}

		return new SecretKeySpec(paddedKeyBytes, algorithm);
	}

	private Cipher getCipher() throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		if (this.cipher == null) {
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.DECRYPT_MODE, getKey());
			this.cipher = c;
		}
		return this.cipher;
	}

	private byte[] getUtf8Bytes(String input) {
		try {
			return input.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private Key getKey() {
		if (key == null) {
			key = padKey(keyLength, "AES");
		}
		return key;
	}
	
	public byte[] decrypt(byte[] in) {
		byte[] out = in;
		// Null or empty input is returned unchanged and no cipher is created; any cipher failure
		// is rethrown wrapped in a RuntimeException.
		if (out != null && out.length != 0) {
			try {
				Cipher cipher = getCipher();
				out = cipher.doFinal(out);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return out;
	}
}
