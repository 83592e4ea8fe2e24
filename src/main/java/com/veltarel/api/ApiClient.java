/*
 * Creates Retrofit service proxies from one static instance with Gson conversion; changeBaseUrl
 * replaces that instance, so only proxies created afterwards use the new host.
 */
package com.veltarel.api;

import com.veltarel.VeltaRelApplication;
import com.veltarel.util.AppUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one shared Retrofit instance. The static initializer reads the base URL through
 * VeltaRelApplication.getAppContext, so first use must follow Application.onCreate.
 */
public class ApiClient {

    /**
     * One builder serves every client; each build() yields a new OkHttpClient with the same
     * 20-second timeouts.
     */
    private static OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();


    private static Retrofit retrofit;

    static {
        httpBuilder.connectTimeout(20, TimeUnit.SECONDS);
        httpBuilder.readTimeout(20, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(20, TimeUnit.SECONDS);

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(AppUtils.getBaseUrl(VeltaRelApplication.getAppContext()));
        builder.client(httpBuilder.build());
        builder.addConverterFactory(GsonConverterFactory.create());
        retrofit = builder.build();

    }


    /**
     * X comes from the assignment target, as in FleetService s =
     * createService(FleetService.class); a mismatched target fails with ClassCastException.
     */
    public static <X> X createService(Class serviceClass) {
        return (X) retrofit.create(serviceClass);
    }


    /**
     * Retrofit requires the base URL to end with a slash.
     */
    public static void changeBaseUrl(String baseUrl) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.client(httpBuilder.build());
        builder.addConverterFactory(GsonConverterFactory.create());
        retrofit = builder.build();
    }
}
