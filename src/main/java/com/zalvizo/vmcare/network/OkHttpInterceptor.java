/*
 * Logs a debug line for every OkHttp request and then passes it on unchanged.
 */
package com.zalvizo.vmcare.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptors for retrofit calls
 */

public class OkHttpInterceptor implements Interceptor {

    private static final String TAG = "Interceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG, "Network available");
        // proceed hands the request down the chain and returns its response or throws its
        // IOException.
        return chain.proceed(request);

    }
}
