/*
 * Lazily builds one Retrofit service and keeps it for the process. getApiService creates a Gson
 * with custom Day and APIError adapters, an OkHttp client from buildClient and the base URL, then
 * caches both the Retrofit instance and the service. getRetrofit goes through it, so ErrorUtils
 * converts error bodies with the same Gson. buildClient records two failure flags, read through
 * the two static getters. If either step fails, no custom socket factory is installed and OkHttp
 * keeps its default TLS setup.
 */
package com.dalvofen.periodcalendar.api;

import com.dalvofen.periodcalendar.HidingUtil;
import com.dalvofen.periodcalendar.api.converters.APIErrorDeserializer;
import com.dalvofen.periodcalendar.api.converters.DayDeserializer;
import com.dalvofen.periodcalendar.api.converters.DaySerializer;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the backend service once: pinned TLS, the stored auth header on every call, and the base
 * URL from HidingUtil.
 */
public class Api {
    private static Retrofit retrofit;
    private static ApiService apiService;
    private static boolean sslSocketFactoryFailed;
    private static boolean certificateInitFailed;

    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            // Day gets both a deserializer and a serializer, so Day values are converted by custom
            // code in both directions.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Day.class, new DayDeserializer())
                    .registerTypeAdapter(Day.class, new DaySerializer())
                    .registerTypeAdapter(APIError.class, new APIErrorDeserializer())
                    .create();
            retrofit = new Retrofit.Builder()
                    .baseUrl(new HidingUtil().getDataForRetrofit())
                    .client(buildClient())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }

    /**
     * Calling getApiService first makes sure retrofit is set before it is returned.
     */
    static Retrofit getRetrofit() {
        getApiService();
        return retrofit;
    }

    public static boolean isSslSocketFactoryFailed() {
        return sslSocketFactoryFailed;
    }

    public static boolean isCertificateInitFailed() {
        return certificateInitFailed;
    }

    private static OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        X509TrustManager trustManager = null;
        // Both flags are cleared at the start of a build, so they describe only the client being
        // built.
        certificateInitFailed = false;
        sslSocketFactoryFailed = false;
        try {
            trustManager = (X509TrustManager) KeyPinStore.getInstance().getTrustManager();
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            certificateInitFailed = true;
        }
        // Without a trust manager the socket factory step is skipped, and only
        // certificateInitFailed can be true.
        if (trustManager != null) {
            try {
                builder.sslSocketFactory(new TLSSocketFactory(), trustManager);
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
                sslSocketFactoryFailed = true;
            }
        }
        // The header is read from UserPrefs on every request, so a token stored after the client
        // was built is still sent.
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder();
                String authHeader = UserPrefs.getInstance().getAuthHeader();
                // A null or empty header leaves the request unchanged. Otherwise header() replaces
                // any Authorization value already on the request.
                if (authHeader != null && !authHeader.isEmpty()) {
                    request.header("Authorization", authHeader);
                }
                return chain.proceed(request.build());
            }
        });
        return builder.build();
    }
}
