/*
 * Forwards the Activity lifecycle and activity results to the SDKPlatform singleton, so a game
 * only has to add these calls to its own activity. Each override calls super first and then the
 * SDK. The SDK is initialised in onCreate with this activity, before any later callback can reach
 * it.
 */
package com.lt.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lt.sdk.base.pub.SDKPlatform;

/**
 * The game's main activity, as a host writes it: it starts the SDK and forwards its lifecycle.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run here, before onStart and the other forwarded callbacks, because they all
        // go to the same SDKPlatform instance.
        SDKPlatform.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKPlatform.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKPlatform.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKPlatform.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKPlatform.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKPlatform.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKPlatform.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for activities that the SDK itself started come back only through this forwarded
        // call.
        SDKPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
