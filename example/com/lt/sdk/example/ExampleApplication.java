/*
 * Passes every Application callback on to the static methods of ApplicationHolder, always after
 * super has run. Each call hands over this Application, plus the base context or trim level where
 * Android supplies one.
 */
package com.lt.sdk.example;

import android.app.Application;
import android.content.Context;

import com.lt.sdk.base.app.ApplicationHolder;

/**
 * The game's Application, as a host writes it: every call goes on to ApplicationHolder.
 */
public class ExampleApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // super runs first so that this Application already has its base context when
        // ApplicationHolder receives it.
        ApplicationHolder.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.onApplicationCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ApplicationHolder.onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ApplicationHolder.onTrimMemory(this, level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ApplicationHolder.onTerminate(this);
    }
}
