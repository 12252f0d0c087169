package com.taldavo.network;

import com.taldavo.data.TokenStore;

import i.b0;
import i.d0;
import i.w;
import i.z;

import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.g_2;
import retrofit2.r;

public class ApiClient {

    /**
     * volatile is required by the double-checked lock below; without it another thread could see a
     * reference to a partly constructed ApiClient.
     */
    private static volatile ApiClient instance;
    private r retrofit;

    /**
     * Lazily creates the single shared client; the second null check inside the lock stops two
     * racing threads from both constructing one.
     */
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

    private w createAuthInterceptor() {
        return new w() {
            @Override
            public d0 a(a chain) {
                b0.a builder = chain.e().g();
                // The token is read on every request, so a token stored after startup is used
                // without rebuilding the client.
                builder.a("Authorization", "Bearer " + TokenStore.getInstance().getToken());
                builder.a("HEIMLICHAPPVERSION", "2.2.132");
                builder.a("Accept", "application/json");
                b0 request = builder.a();
                return chain.a(request);
            }
        };
    }

    private w createLoggingInterceptor() {
        // Logs only the request and response lines
        i.k0.a interceptor = new i.k0.a();
        interceptor.a(i.k0.a.a_2.BASIC);
        return interceptor;
    }

    private z createHttpClient() {
        z.a clientBuilder = new z.a();
        clientBuilder.a(60L, TimeUnit.SECONDS);
        clientBuilder.c(60L, TimeUnit.SECONDS);
        clientBuilder.b(60L, TimeUnit.SECONDS);
        clientBuilder.a(createLoggingInterceptor());
        clientBuilder.a(createAuthInterceptor());
        return clientBuilder.a();
    }

    private r createRetrofit() {
        r.b builder = new r.b();
        // Keep the trailing slash: service paths such as "conversation/{id}/delete" are relative
        // and carry none of their own.
        builder.a("https://api.backend.example/api/");
        builder.a(createHttpClient());
        builder.a(retrofit2.w.a.a.a());
        builder.a(g_2.a());
        return builder.a();
    }

    public <T> T createService(Class<T> service) {
        return retrofit.a(service);
    }
}
