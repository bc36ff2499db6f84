/*
 * Encrypts and decrypts strings with triple DES in CBC mode with PKCS5 padding, using a key and IV
 * read from the richpush native library when the class initialises. encrypt and decrypt are the
 * lenient entry points: they return an empty string for empty input or for any failure. encryptDes
 * and decryptDes throw instead. Ciphertext travels as lowercase hex text.
 */
package cn.evledex.pns.jni;

import android.text.TextUtils;

import cn.evledex.pns.progurad.NoProgurad;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class EncryptJni implements NoProgurad {

	private static final Object lock = new Object();
	static byte[] iv;
	static byte[] key;

	static {
		try{
			System.loadLibrary("richpush");
			// loadKeys runs only after the library has loaded; if loading throws, it is skipped
			// and iv and key stay null.
			loadKeys();
		}catch(java.lang.UnsatisfiedLinkError error) {
			error.printStackTrace();
		}
	}

	public EncryptJni() {}

	public static String encrypt(String data) {
		String ret = "";

		// Null or empty input returns the empty string without touching the cipher.
		if (TextUtils.isEmpty(data) == true) {
			return ret;
		}

		try {
			ret = encryptDes(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private static void loadKeys() {
		iv = getIv();
		key = getKey();
	}

	public static String decrypt(String data) {
		String ret = "";

		if (TextUtils.isEmpty(data) == true) {
			return ret;
		}

		try {
			ret = decryptDes(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private static native String doEncrypt(byte[] data);
	private static native String doDesrypt(String data);
	private static native byte[] getIv();
	private static native byte[] getKey();


	public static String encryptDes(String data)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecureRandom sr = new SecureRandom();
		// DESedeKeySpec reads the first 24 bytes of the static key and throws InvalidKeyException
		// if fewer are present. From the next declaration on, the name key refers to the local
		// SecretKey, which shadows the field.
		DESedeKeySpec dks = new DESedeKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");

		SecretKey key = keyFactory.generateSecret(dks);

		IvParameterSpec ivSpec = new IvParameterSpec(iv);

		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");

		cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec, sr);

		// getBytes uses the platform default charset, as does new String in decryptDes. Each
		// ciphertext byte becomes two hex characters, so a 5-byte input padded to one 8-byte block
		// yields 16 characters.
		return new String(Hex.encodeHex(cipher.doFinal(data.getBytes())));
	}

	private static String decryptDes(String data)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, DecoderException {
		// Odd-length or non-hex input throws DecoderException here, and decrypt catches it and
		// returns an empty string.
		byte[] encrypted = Hex.decodeHex(data.toCharArray());
		SecureRandom sr = new SecureRandom();
		DESedeKeySpec dks = new DESedeKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");

		SecretKey key = keyFactory.generateSecret(dks);

		IvParameterSpec ivSpec = new IvParameterSpec(iv);

		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");

		cipher.init(Cipher.DECRYPT_MODE, key, ivSpec, sr);

		return new String(cipher.doFinal(encrypted));
	}
}
