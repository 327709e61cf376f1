/*
 * OkHttp interceptor that stamps every request passing through it with the Marka.UA user agent.
 */
package com.britetro.mydreamtv.revize;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Retrofit isteklerine {@link Marka#UA} kullanıcı ajanını ekler. */
public class UaInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent set earlier instead of adding a second one.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", Marka.UA).build());
    }
}
