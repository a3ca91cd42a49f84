package com.zalvizo.vmcare.network;

import android.os.Handler;
import android.os.Looper;

import com.zalvizo.vmcare.VMApplication;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instance every ApiService uses: the backend address from the server_url
 * setting, Gson for bodies and answers, and callbacks delivered on the main thread.
 */
public class RetrofitApi {

    public static Retrofit getRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new OkHttpInterceptor())
                .build();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(VMApplication.getServerUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // Retrofit picks the main thread itself only when it sees Android; the screens
                // touch views in their listeners, so the thread is set here.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }
}
