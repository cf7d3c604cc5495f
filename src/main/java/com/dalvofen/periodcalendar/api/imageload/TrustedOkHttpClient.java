/*
 * Builds an OkHttpClient that uses TLSSocketFactory together with the trust manager from
 * KeyPinStore. If obtaining the trust manager or creating the socket factory throws a caught
 * exception, the error is printed and the client is built with OkHttp's default TLS settings.
 */
package com.dalvofen.periodcalendar.api.imageload;

import okhttp3.OkHttpClient;

import com.dalvofen.periodcalendar.api.KeyPinStore;
import com.dalvofen.periodcalendar.api.TLSSocketFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustedOkHttpClient {
    public static OkHttpClient getTrustedOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TrustManager trustManager = null;
        try {
            KeyPinStore keyPinStore = KeyPinStore.getInstance();
            trustManager = keyPinStore.getTrustManager();
        } catch (CertificateException
                | IOException
                | KeyStoreException
                | NoSuchAlgorithmException
                | KeyManagementException e) {
            e.printStackTrace();
        }

        if (trustManager != null) {
            try {
                builder.sslSocketFactory(
                    new TLSSocketFactory(),
                    (X509TrustManager) trustManager
                );
            } catch (KeyManagementException
                    | NoSuchAlgorithmException
                    | CertificateException
                    | KeyStoreException
                    | IOException e) {
                e.printStackTrace();
            }
        }

        // Each call builds a new client; OkHttpUrlLoader.Factory keeps one shared instance of it.
        return builder.build();
    }

}
