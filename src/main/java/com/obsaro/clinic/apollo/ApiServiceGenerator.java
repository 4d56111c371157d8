/*
 * Builds Retrofit service proxies for a base URL the caller passes in. Every proxy shares one
 * static OkHttp client with 30-second read and connect timeouts, and Gson converts the bodies.
 */
package com.obsaro.clinic.apollo;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceGenerator {

    private static String API_BASE_URL;

    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .readTimeout(30L, TimeUnit.SECONDS)
            .connectTimeout(30L, TimeUnit.SECONDS)
            .build();

    /**
     * Builds a new Retrofit on each call, so every URL gets its own instance while reusing the
     * shared client. Retrofit rejects a base URL that does not end in a slash.
     */
    public static <S> S createService(Class<S> serviceClass, String url) {

        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(url)
                        .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.client(httpClient).build();
        return retrofit.create(serviceClass);
    }
}
