// Stand-in for Fast Android Networking, which no package registry serves:
// keeps the OkHttpClient given to initialize and starts POST requests on it.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient okHttpClient;

    private AndroidNetworking() {
    }

    /**
     * The context is ignored in this stub, unlike the library, which uses it.
     */
    public static void initialize(Context context, OkHttpClient client) {
        okHttpClient = client;
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url, okHttpClient);
    }
}
