/*
 * Keeps the Application in a static field once it is created and registers the Android log
 * adapter, so Logger calls and the static accessors work app-wide.
 */
package com.obdeto.esports;

import android.app.Application;
import android.content.Context;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Throws NullPointerException if called before onCreate has stored instance.
        return instance.getApplicationContext();
    }
}
