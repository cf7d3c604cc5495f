package com.dalvofen.periodcalendar.security;

import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Log;

import com.dalvofen.periodcalendar.PeriodCalendarApp;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

/**
 * Helper for working with keystore and other keystore-related stuff<br>
 */
@SuppressWarnings("deprecation")
class KeyStoreHelper {
    private static final String TAG = KeyStoreHelper.class.getSimpleName();

    /**
     * Get the keystore to use
     *
     * @return KeyStore instance
     */
    static KeyStore getKeyStore() {
        KeyStore keyStore = null;
        try {
            // A KeyStore must be loaded before use, and AndroidKeyStore takes no stream. This
            // returns null on any failure, so callers must check for it.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            keyStore = null;
        }
        return keyStore;
    }

    /**
     * Create a key if it's not already created
     *
     * @param keyStore  keystore instance for which the key should be created
     * @param alias     alias for the key
     */
    @SuppressWarnings("deprecation")
    static void createKey(KeyStore keyStore, String alias) {
        try {
            // A pair is generated only once per alias and then reused from the keystore. Failures
            // are logged and swallowed, which leaves no entry for later lookups.
            if (!keyStore.containsAlias(alias)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The self-signed certificate is valid for 99 years from now.
                end.add(Calendar.YEAR, 99);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(PeriodCalendarApp.getContext())
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=Sample Name, O=PG"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                kpg.initialize(spec);
                kpg.generateKeyPair();
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Get a cipher to encrypt data with
     *
     * @param keyStore  keystore in which encryption key is stored
     * @param alias     encryption key alias
     * @return cipher to encrypt data with
     */
    static Cipher getEncryptCipher(KeyStore keyStore, String alias) {
        Cipher cipher = null;
        try {
            // A missing alias gives a null entry; the exception that follows is caught and null is
            // returned. Encryption needs only the public key from the certificate.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return cipher;
    }

    /**
     * Get a cipher to decrypt data with
     *
     * @param keyStore  keystore in which decryption key is stored
     * @param alias     decryption key alias
     * @return cipher to decrypt data with
     */
    static Cipher getDecryptCipher(KeyStore keyStore, String alias) {
        Cipher cipher = null;
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            // From API 23 the private key is used as returned, with the default provider. Earlier
            // versions cast it to RSAPrivateKey and use AndroidOpenSSL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            } else {
                RSAPrivateKey privateKey = (RSAPrivateKey) privateKeyEntry.getPrivateKey();
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return cipher;
    }
}
