package com.ixvoza.vodafone360updates.sew.crypto;

import android.util.Base64;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher for the Setup Wizard protocol: request bodies are encrypted before they are posted,
 * server answers are decrypted before they are parsed, and stored secrets are kept encrypted.
 * The key of the operator's server is not part of this tree; the wizard talks to a server that
 * shares the key below.
 */
public class AesCipher {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static final byte[] KEY = "SetupWizardAes16".getBytes(Charset.forName("UTF-8"));

	/**
	 * A new Cipher is created on each call, so the static methods share no cipher state between
	 * threads.
	 */
	private static byte[] run(int mode, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The key and transformation must match the server's, or its answers fail to decrypt and
		// decrypt returns null.
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		return cipher.doFinal(data);
	}

	/**
	 * Encrypts the UTF-8 bytes of the text; null when the text is null or encryption fails.
	 */
	public static byte[] encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			// UTF-8 is used here, so callers reading the decrypted bytes should decode them with
			// the same charset.
			return run(Cipher.ENCRYPT_MODE, text.getBytes(Charset.forName("UTF-8")));
		} catch (Exception e) {
			Logger.log("AesCipher: Failed to encrypt.");
			Logger.log(e);
			return null;
		}
	}

	/**
	 * Encrypts the text and encodes the result in Base64 with the given Base64 flags.
	 */
	public static String encrypt(String text, int flags) {
		byte[] encrypted = encrypt(text);
		return encrypted == null ? null : Base64.encodeToString(encrypted, flags);
	}

	/**
	 * Decrypts the data; null when the data is null or empty or cannot be decrypted.
	 */
	public static byte[] decrypt(byte[] data) {
		// An empty answer counts as no answer, not as a decryption failure, so nothing is logged
		// for it.
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			return run(Cipher.DECRYPT_MODE, data);
		} catch (Exception e) {
			Logger.log("AesCipher: Failed to decrypt.");
			Logger.log(e);
			return null;
		}
	}

	/**
	 * Decrypts a server answer into a stream for the parsers; null when there is nothing to read.
	 */
	public static InputStream decryptStream(byte[] data) {
		byte[] plain = decrypt(data);
		// Callers get null rather than an empty stream, so they must check before parsing.
		return plain == null ? null : new ByteArrayInputStream(plain);
	}
}
