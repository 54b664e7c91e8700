/*
 * Hands out one shared Retrofit with Gson conversion, aimed at the server that ServerConfig names.
 */
package com.norlavik.hdskinseditorforminecraftpe.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit sRetrofit;
    private static String sBaseUrl;

    public static synchronized Retrofit getApiClient() {
        String baseUrl = ServerConfig.apiBaseUrl();
        // The client is rebuilt when the configured base URL differs from the last one, so a
        // changed server setting takes effect on the next call. Being synchronized stops
        // concurrent callers from building it twice.
        if (sRetrofit == null || !baseUrl.equals(sBaseUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post) // callbacks on the main thread, as the views they touch need
                    .build();
            sBaseUrl = baseUrl;
        }
        return sRetrofit;
    }
}
