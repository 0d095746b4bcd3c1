/*
 * Lifecycle contract every plug-in implements. init takes the activity, onAppCreate takes an
 * application-level Context, and the rest mirror activity callbacks.
 */
package com.lt.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A plug-in named in the plug-in XML asset. PluginManager creates it, sends it onAppCreate, hands
 * it to its manager (which calls init) and forwards the activity lifecycle.
 */
public interface IPlugin {
    void init(Activity activity);

    void onAppCreate(Context context);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
