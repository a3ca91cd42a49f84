package com.zalvizo.vmcare;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The application class named in the manifest. It creates the one socket.io client before any
 * screen runs (the 603 handlers disconnect it without a null check) and keeps the backend address,
 * the string resource server_url, for RetrofitApi.
 */
public class VMApplication extends Application {
    public static Socket mSocket;
    private static String serverUrl;
    private Activity mCurrentActivity;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serverUrl = getString(R.string.server_url);
        try {
            // Only created here; it connects when a screen or the socket service calls connect().
            mSocket = IO.socket(serverUrl);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public static Socket getSocket() {
        return mSocket;
    }

    /**
     * The backend base URL, ending in "/".
     */
    public static String getServerUrl() {
        return serverUrl;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.mCurrentActivity = currentActivity;
    }
}
