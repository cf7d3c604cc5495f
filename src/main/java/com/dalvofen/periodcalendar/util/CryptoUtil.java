/*
 * Turns strings into Base64 text of AES/CBC/PKCS5 ciphertext and back, using the key string from
 * HidingUtil().get() in both directions. encrypt and decrypt wrap private byte helpers that build
 * the same key and IV material, so text round-trips only when both sides get the same key string.
 * Any failure is printed and returned as an empty string, not thrown.
 */
package com.dalvofen.periodcalendar.util;

import android.util.Base64;

import com.dalvofen.periodcalendar.HidingUtil;

import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    public static String generateUuid() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    public static String encrypt(String txt) {
        // return plain text encrypted with key
        String base64EncryptedString = "";
        String cryptoKey = new HidingUtil().get();
        try {
            byte[] encryptedTextBytes = encryptBytes(cryptoKey, txt.getBytes("UTF8"));
            base64EncryptedString = Base64.encodeToString(encryptedTextBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64EncryptedString;
    }

    private static byte[] decryptBytes(String seed, byte[] encrypted) throws Exception {
        byte[] rawKey = seed.getBytes("UTF8");
        // Copies the UTF-8 key bytes into exactly 16 bytes, which makes an AES-128 key: longer
        // keys are cut and shorter ones are padded with zero bytes.
        byte[] rawKey16 = Arrays.copyOf(rawKey, 16);
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey16, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Fixed 16-byte IV; encryptBytes builds the identical one, which decryption needs in order
        // to match.
        byte[] iv = new byte[16];
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public static String decrypt(String base64EncryptedString) {
        // return decrypted text with key
        String base64EncodedDecryptedString = "";
        String cryptoKey = new HidingUtil().get();
        try {
            // Expects NO_WRAP Base64 as produced by encrypt; bad Base64, a different key or broken
            // padding all land in the catch and yield an empty string.
            byte[] decodedTextBytes = Base64.decode(base64EncryptedString, Base64.NO_WRAP);
            byte[] encryptedTextBytes = decryptBytes(cryptoKey, decodedTextBytes);
            base64EncodedDecryptedString = new String(encryptedTextBytes, "UTF8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64EncodedDecryptedString;
    }

    private static byte[] encryptBytes(String seed, byte[] cleartext) throws Exception {
        byte[] rawKey = seed.getBytes("UTF8");
        byte[] rawKey16 = Arrays.copyOf(rawKey, 16);
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey16, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(cleartext);
        return encrypted;
    }

}
