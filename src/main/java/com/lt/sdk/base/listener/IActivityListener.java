/*
 * Callbacks that mirror the host activity's lifecycle events, plus onActivityResult for results
 * returned to it.
 */
package com.lt.sdk.base.listener;

import android.content.Intent;

/**
 * The main activity's lifecycle, as the game forwards it to SDKPlatform.
 */
public interface IActivityListener {
    void onCreate();

    void onRestart();

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
