/*
 * Converts strings to uppercase hex ciphertext and back, using a key derived from the password
 * given to the constructor. The constructor sets up one encrypt cipher and one decrypt cipher, and
 * every later call reuses them. Encryption runs UTF-8 bytes through the cipher and then to hex;
 * decryption reverses those steps. Both public methods log any failure and return an empty string.
 */
package com.landario.custom;

import com.landario.common.Log;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class CmxCipher {
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	/**
	 * If any setup step throws, the error is dropped and both ciphers stay null. Later encrypt and
	 * decrypt calls then fail inside their own try blocks and return "".
	 */
	public CmxCipher(final String key) {
		byte[] salt = "SALT_PLACEHOLDER".getBytes();
		try {
			PBEKeySpec pbeKeySpec = new PBEKeySpec(key.toCharArray(), salt, 97);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("PBEWITHSHA256AND128BITAES-CBC-BC");
			Key secretKey = skf.generateSecret(pbeKeySpec);
			encryptCipher = Cipher.getInstance(secretKey.getAlgorithm());
			decryptCipher = Cipher.getInstance(secretKey.getAlgorithm());
			PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 97);
			encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, pbeParamSpec);
			decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, pbeParamSpec);
		} catch (Exception ignored) {
		}
	}

	private void appendHexByte(StringBuffer sb, byte b) {
		// The mask after the shift removes sign-extended bits. For byte -1 (0xFF), b >> 4 is -1,
		// which the mask turns into 15 ("F"), and the low nibble gives "F" again.
		sb.append("0123456789ABCDEF".charAt((b >> 4) & 0x0F));
		sb.append("0123456789ABCDEF".charAt(b & 0xF));
	}

	private byte[] hexToBytes(String hex) {
		// An odd-length string loses its last character, and a pair that is not hex throws, which
		// decrypt catches. For example, "FF" parses to 255, and byteValue narrows that to -1.
		int n = hex.length() / 2;
		byte[] bytes = new byte[n];
		for (int i = 0; i < n; i++) {
			int offset = i * 2;
			Integer value = Integer.valueOf(hex.substring(offset, offset + 2), 16);
			bytes[i] = value.byteValue();
		}
		return bytes;
	}

	private String bytesToHex(byte[] b) {
		if (b == null) return "";
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++)
			appendHexByte(sb, b[i]);
		return sb.toString();
	}

	public String decrypt(String enc) {
		try {
			byte[] dec = hexToBytes(enc);
			byte[] decrypt = decryptCipher.doFinal(dec);
			return new String(decrypt, "UTF8");
		} catch (Exception e) {
			Log.e(e);
			return "";
		}
	}

	public String encrypt(String str) {
		try {
			byte[] dec = str.getBytes("UTF8");
			byte[] enc = encryptCipher.doFinal(dec);
			return bytesToHex(enc);
		} catch (Exception e) {
			Log.e(e);
			return "";
		}
	}

}
