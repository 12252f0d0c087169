/*
 * Builds one shared Retrofit instance and hands out typed service proxies from it. getInstance
 * creates the client lazily with double-checked locking. The constructor builds an OkHttpClient
 * with 60-second connect, read and write timeouts and two interceptors. It then wraps that client
 * in Retrofit with Gson conversion and an RxJava 2 call adapter, so service methods can return
 * Single. Each request passes the logging interceptor before the auth interceptor.
 */
package com.taldavo.network;

import com.taldavo.data.TokenStore;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;

public class ApiClient {

    /**
     * volatile makes the fully built instance visible to other threads after the locked
     * assignment, which the unlocked first check relies on.
     */
    private static volatile ApiClient instance;
    private Retrofit retrofit;

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private ApiClient() {
        retrofit = createRetrofit();
    }

    private Interceptor createAuthInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws java.io.IOException {
                Request.Builder builder = chain.request().newBuilder();
                // The token is read on every request rather than once, so a token stored later is
                // picked up without rebuilding the client.
                builder.addHeader("Authorization", "Bearer " + TokenStore.getInstance().getToken());
                builder.addHeader("HEIMLICHAPPVERSION", "2.2.132");
                builder.addHeader("Accept", "application/json");
                Request request = builder.build();
                return chain.proceed(request);
            }
        };
    }

    private Interceptor createLoggingInterceptor() {
        // Logs only the request and response lines
        okhttp3.logging.HttpLoggingInterceptor interceptor = new okhttp3.logging.HttpLoggingInterceptor();
        interceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC);
        return interceptor;
    }

    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(60L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(60L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(60L, TimeUnit.SECONDS);
        // Added before the auth interceptor, so it runs first and sees the request without the
        // headers that interceptor adds.
        clientBuilder.addInterceptor(createLoggingInterceptor());
        clientBuilder.addInterceptor(createAuthInterceptor());
        return clientBuilder.build();
    }

    private Retrofit createRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(com.taldavo.BuildConfig.apiUrl());
        builder.client(createHttpClient());
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        return builder.build();
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }
}
