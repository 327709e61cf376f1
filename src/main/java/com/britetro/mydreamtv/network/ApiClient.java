/*
 * Holds one shared Retrofit instance for the app's HTTP API. getRetrofit builds it on first use
 * from the static baseUrl, an OkHttpClient with 60-second connect, read and write timeouts, and a
 * lenient Gson converter. setBaseUrl rebuilds it at once with the same settings and the new base
 * URL. Both paths configure the same static clientBuilder.
 */
package com.britetro.mydreamtv.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.britetro.mydreamtv.revize.UaInterceptor;
import com.britetro.mydreamtv.utils.StringAdapter;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit retrofit=null;
    public static String baseUrl="http://tv-service.example:8080/";
    private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

    /**
     * Level NONE keeps the interceptor in the chain while logging nothing.
     */
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            clientBuilder.addInterceptor(loggingInterceptor);
            clientBuilder.addInterceptor(new UaInterceptor());
            OkHttpClient okHttpClient = clientBuilder.connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            // StringAdapter handles String values, null fields are written out rather than
            // skipped, and lenient parsing accepts JSON that strict mode would reject.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(String.class,new StringAdapter())
                    .serializeNulls().setLenient().create();
            // The RxJava 2 call adapter lets service interfaces return RxJava 2 types instead of
            // plain calls.
            retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }

    /**
     * Retrofit requires the base URL's path to end in '/' and throws otherwise. Only later
     * getRetrofit callers see the new URL; a Retrofit instance or service obtained earlier keeps
     * the old one.
     */
    public static void setBaseUrl(String baseUrl) {
        ApiClient.baseUrl = baseUrl;
        clientBuilder.addInterceptor(loggingInterceptor);
        clientBuilder.addInterceptor(new UaInterceptor());
        OkHttpClient okHttpClient = clientBuilder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().registerTypeAdapter(String.class,new StringAdapter()).serializeNulls().setLenient().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }
}
