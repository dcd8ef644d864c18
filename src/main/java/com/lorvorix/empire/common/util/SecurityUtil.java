package com.lorvorix.empire.common.util;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher for the stored uuid and password and for the account info exchanged with the
 * game server ("s_account_info"). AES/CBC/PKCS5Padding; the key is the first 16 bytes of the
 * SHA-256 of KEY_SEED; a random 16-byte IV is put in front of the cipher text and the whole is
 * Base64 (standard alphabet, no line breaks). decrypt(encrypt(s)) equals s.
 */
public class SecurityUtil {

	private static final String TAG = "SecurityUtil";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String KEY_SEED = "com.lorvorix.empire.account";
	private static final int IV_LENGTH = 16;

	private static SecretKeySpec key() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	/** Returns null when text is null or the cipher fails. */
	public static String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[IV_LENGTH + body.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(body, 0, out, IV_LENGTH, body.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			Log.e(TAG, "encrypt failed", e);
			return null;
		}
	}

	/** Returns null when text is null or is not a cipher text of encrypt. */
	public static String decrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] in = Base64.getDecoder().decode(text);
			if (in.length <= IV_LENGTH) {
				return null;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
			byte[] body = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(body, StandardCharsets.UTF_8);
		} catch (Exception e) {
			Log.e(TAG, "decrypt failed", e);
			return null;
		}
	}
}
