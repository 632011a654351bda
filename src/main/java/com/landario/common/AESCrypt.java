/*
 * Encrypts and decrypts strings with AES in CBC mode under one key, which key() rebuilds from the
 * package id on every call. encrypt and decrypt must agree on the value's layout: the 16 IV bytes
 * come first, then the cipher text, and the whole is Base64 without line breaks.
 */
package com.landario.common;

import android.util.Base64;

import com.landario.ruvie.BuildConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC for values the app keeps in its preferences (the push token). encrypt gives Base64 of
 * a random IV followed by the cipher text; decrypt throws when its input is not such a value.
 */
public class AESCrypt {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static SecretKeySpec key() throws Exception {
        // SHA-256 gives 32 bytes, so the key is an AES-256 key that depends only on
        // APPLICATION_ID.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(BuildConfig.APPLICATION_ID.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    public static String encrypt(String plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        // PKCS5 pads up to whole 16-byte blocks, so a 5-byte token gives 16 cipher bytes, 32 bytes
        // with the IV, and 44 Base64 characters.
        byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String encoded) throws Exception {
        byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
        // Sixteen bytes or fewer is only an IV with no cipher block, so it is rejected before the
        // cipher runs.
        if (in.length <= 16) throw new IllegalArgumentException("not an encrypted value");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
