/*
 * Builds, once per process, a KeyStore holding the single bundled certificate, then derives from
 * it a trust manager for OkHttp and an SSLContext for TLSSocketFactory, so both trust the same
 * store. getInstance creates it on first use and lets any loading or crypto exception reach the
 * caller. instance stays null after a failure, so the next call tries again.
 */
package com.dalvofen.periodcalendar.api;

import com.dalvofen.periodcalendar.PeriodCalendarApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Trust store that holds only the server certificate shipped in assets, and a TLS context that
 * trusts nothing else.
 */
public class KeyPinStore {
    private static final String CERTIFICATE_ASSET = "server_cert.pem";

    private static KeyPinStore instance;

    private final TrustManagerFactory trustManagerFactory;
    private final SSLContext sslContext;

    private KeyPinStore() throws CertificateException, IOException, KeyStoreException,
            NoSuchAlgorithmException, KeyManagementException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream and password creates an empty store instead of reading one.
        keyStore.load(null, null);
        InputStream in = PeriodCalendarApp.getContext().getAssets().open(CERTIFICATE_ASSET);
        try {
            keyStore.setCertificateEntry("server",
                    CertificateFactory.getInstance("X.509").generateCertificate(in));
        } finally {
            // Closed in finally, so the asset stream is released even when the certificate fails
            // to parse.
            in.close();
        }
        trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null random source
        // selects the default SecureRandom.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    }

    public static synchronized KeyPinStore getInstance() throws CertificateException, IOException,
            KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        if (instance == null) {
            instance = new KeyPinStore();
        }
        return instance;
    }

    public TrustManager getTrustManager() {
        // Takes the first manager the factory produces, and Api casts it to X509TrustManager.
        return trustManagerFactory.getTrustManagers()[0];
    }

    SSLContext getContext() {
        return sslContext;
    }
}
