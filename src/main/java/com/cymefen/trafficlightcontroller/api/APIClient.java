/*
 * Builds Retrofit service proxies against one backend, using the trafficlightcontroller.baseUrl
 * system property when it is set and TextConfig.BASE_URL otherwise. The OkHttp builder, which
 * retries on connection failure, and the Retrofit builder are shared static state. createService
 * switches that builder to a lenient Gson converter and rebuilds the shared Retrofit instance,
 * which retrofit() then returns.
 */
package com.cymefen.trafficlightcontroller.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cymefen.trafficlightcontroller.utlis.TextConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {
    // Points the app at another backend, for example -Dtrafficlightcontroller.baseUrl=http://127.0.0.1:8080/
    public static final String BASE_URL_PROPERTY = "trafficlightcontroller.baseUrl";

    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder().retryOnConnectionFailure(true);

    private static Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY, TextConfig.BASE_URL)).addConverterFactory(GsonConverterFactory.create());

    private static Retrofit retrofit = builder.client(httpClient.build()).build();

    public static <S> S createService(Class<S> serviceClass) {

        Gson gson = new GsonBuilder().setLenient().create();

        // Replaces the first converter, the default Gson one added when the builder was made,
        // rather than adding a second one, so the lenient parser is the one used.
        builder.converterFactories().set(0, GsonConverterFactory.create(gson));

        builder.client(httpClient.build());

        retrofit = builder.build();

        return retrofit.create(serviceClass);
    }

    public static Retrofit retrofit() {
        return retrofit;
    }
}
