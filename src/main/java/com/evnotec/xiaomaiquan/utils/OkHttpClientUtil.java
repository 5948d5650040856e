/*
 * Gives callers a plain OkHttpClient.Builder with library defaults to customise, or a client built
 * directly from it.
 */
package com.evnotec.xiaomaiquan.utils;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;

public class OkHttpClientUtil {
    private OkHttpClientUtil() {
    }

    @NonNull
    public static OkHttpClient.Builder createDefaultOkHttpClientBuilder() {
        // uses the platform's default certificate and hostname verification
        return new OkHttpClient.Builder();
    }

    @NonNull
    public static OkHttpClient createDefaultOkHttpClient() {
        return createDefaultOkHttpClientBuilder().build();
    }

}
