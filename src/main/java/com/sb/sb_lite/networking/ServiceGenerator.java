package com.sb.sb_lite.networking;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services for the store. Callbacks of enqueued calls arrive on the main thread.
 */
public class ServiceGenerator {

    /**
     * If the system property sb.store.url is set (e.g. http://127.0.0.1:8089/), its scheme, host
     * and port replace those of baseUrl; the path is kept.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl, final String token,
                                      TokenType tokenType) {
        HttpUrl url = HttpUrl.get(baseUrl);
        String override = System.getProperty("sb.store.url");
        if (override != null && !override.isEmpty()) {
            HttpUrl target = HttpUrl.get(override);
            url = url.newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
        }

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (token != null) {
            // Both token types (Firebase ID token, WooCommerce user token) go as a bearer token.
            client.addInterceptor(chain -> {
                Request request = chain.request().newBuilder()
                        .header("Authorization", "Bearer " + token)
                        .build();
                return chain.proceed(request);
            });
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build();
        return retrofit.create(serviceClass);
    }
}
