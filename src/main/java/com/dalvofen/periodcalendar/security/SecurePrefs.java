/*
 * Encrypts and decrypts preference values with an RSA key pair kept in the Android keystore under
 * the alias "prefs-alias". The single instance sets up both ciphers once. Values are written as
 * Base64 of the ciphertext and read back by decoding, decrypting and parsing the UTF-8 text. The
 * getters catch their errors, return the given default and set the failed flag, which nothing in
 * this class clears.
 */
package com.dalvofen.periodcalendar.security;

import android.content.SharedPreferences;
import android.support.v4.util.Pair;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;

import javax.crypto.Cipher;

/**
 * class used to encrypt preference values
 */
public class SecurePrefs {
    private static volatile SecurePrefs instance = null;

    private Cipher encryptCipher;
    private Cipher decryptCipher;
    /**
     * Set when the keystore or either cipher is unavailable, or when a stored value fails to
     * decode or parse; only isFailed exposes it.
     */
    private boolean failed = false;

    private SecurePrefs() {
        KeyStore keyStore = KeyStoreHelper.getKeyStore();
        if (keyStore != null) {
            // create key if necessary
            KeyStoreHelper.createKey(keyStore, "prefs-alias");
            // init ciphers
            encryptCipher = KeyStoreHelper.getEncryptCipher(keyStore, "prefs-alias");
            decryptCipher = KeyStoreHelper.getDecryptCipher(keyStore, "prefs-alias");
            if (decryptCipher == null || encryptCipher == null) {
                failed = true;
            }
        } else {
            failed = true;
        }
    }

    /**
     * Get an instance of SecurePrefs
     *
     * @return SecurePrefs instance
     */
    public synchronized static SecurePrefs getInstance() {
        // getInstance is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new SecurePrefs();
        }
        return instance;
    }

    private String decryptString(String str) {
        byte[] enc = Base64.decode(str, Base64.NO_WRAP);
        byte[] result = doCipher(decryptCipher, enc);
        String res;
        try {
            res = new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            res = "";
        }
        return res;
    }

    private byte[] doCipher(Cipher cipher, byte[] input) {
        byte[] result;
        try {
            result = cipher.doFinal(input);
        } catch (Exception e) {
            // A null cipher and a failed doFinal both end here, so callers get an empty array
            // instead of an exception.
            result = new byte[]{};
        }
        return result;
    }

    float getFloat(SharedPreferences sp, String key, float defaultValue) {
        float result = defaultValue;
        if (sp.contains(key)) {
            try {
                String decryptedString = decryptString(sp.getString(key, null));
                // A value that failed to decrypt comes back as "", so parseFloat throws and the
                // default is returned with failed set.
                result = Float.parseFloat(decryptedString);
            } catch (Exception e) {
                failed = true;
            }
        }
        return result;
    }

    Pair<String, String> encryptEntry(String key, String value) {
        byte[] result;
        try {
            result = doCipher(encryptCipher, value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            result = new byte[]{};
        }
        // If encryption failed, the empty array encodes to an empty string, which is returned like
        // any other encrypted value.
        String encryptedValue = Base64.encodeToString(result, Base64.NO_WRAP);
        return new Pair<>(key, encryptedValue);
    }

    Integer getInt(SharedPreferences sp, String key, Integer defaultValue) {
        Integer result = defaultValue;
        if (sp.contains(key)) {
            try {
                String decryptedString = decryptString(sp.getString(key, null));
                result = Integer.parseInt(decryptedString);
            } catch (Exception e) {
                failed = true;
            }
        }
        return result;
    }

    String getString(SharedPreferences sp, String key, String defaultValue) {
        String result = defaultValue;
        if (sp.contains(key)) {
            try {
                // Unlike the numeric getters, a value whose decryption fails returns "" here
                // rather than the default, and failed is not set.
                result = decryptString(sp.getString(key, null));
            } catch (Exception e) {
                failed = true;
            }
        }
        return result;
    }

    boolean getBoolean(SharedPreferences sp, String key, boolean defaultValue) {
        boolean result = defaultValue;
        if (sp.contains(key)) {
            try {
                String decryptedString = decryptString(sp.getString(key, null));
                // parseBoolean never throws: "" or any text other than "true", ignoring case,
                // yields false rather than the default.
                result = Boolean.parseBoolean(decryptedString);
            } catch (Exception e) {
                failed = true;
            }
        }
        return result;
    }

    /**
     * Returns true if something failed while working with secure prefs
     *
     * @return true on failure
     */
    public boolean isFailed() {
        return failed;
    }
}
