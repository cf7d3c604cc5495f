package com.dalvofen.periodcalendar.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;

import com.dalvofen.periodcalendar.util.CryptoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** The credential encryption of login and registration, and the key-store-backed preferences. */
@RunWith(RobolectricTestRunner.class)
public class CredentialSecurityTest {

    @Test
    public void credentialsEncryptAndDecryptWithTheNativeKey() {
        String encrypted = CryptoUtil.encrypt("anna@example.com");
        assertNotEquals("anna@example.com", encrypted);
        assertEquals("anna@example.com", CryptoUtil.decrypt(encrypted));
        assertNotEquals(encrypted, CryptoUtil.encrypt("anne@example.com"));
    }

    @Test
    public void securePrefsStoreValuesEncryptedThroughTheKeyStore() {
        SecurePrefs prefs = SecurePrefs.getInstance();
        assertFalse(prefs.isFailed());
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        Pair<String, String> entry = prefs.encryptEntry("key_1", "Anna");
        assertNotEquals("Anna", entry.second);
        sp.edit().putString(entry.first, entry.second).commit();
        assertEquals("Anna", prefs.getString(sp, "key_1", null));
        assertFalse(prefs.isFailed());
    }
}
