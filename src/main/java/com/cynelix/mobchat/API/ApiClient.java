/*
 * Builds one shared Retrofit client that uses Gson to turn JSON replies into objects, and hands
 * out the ApiInterface proxy made from it.
 */
package com.cynelix.mobchat.API;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static final String BASE_URL = "https://chat-api.example/api/v5/";
    private static ApiInterface apiInterface;

    /**
     * The first call builds the client and later calls reuse it; being synchronized, two threads
     * calling at once cannot both see null and build two.
     */
    public static synchronized ApiInterface getClient() {
        if (apiInterface == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiInterface = retrofit.create(ApiInterface.class);
        }
        return apiInterface;
    }
}
