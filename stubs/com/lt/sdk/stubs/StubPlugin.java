// Part of the plug-in stand-ins (stubs/): logs each lifecycle call a stand-in plug-in gets.
package com.lt.sdk.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.plugin.IPlugin;

public abstract class StubPlugin implements IPlugin {
    protected Activity activity;

    protected void log(String msg) {
        Log.d(getClass().getSimpleName() + " " + msg);
    }

    @Override
    public void init(Activity activity) {
        this.activity = activity;
        log("init");
    }

    @Override
    public void onAppCreate(Context context) {
        log("onAppCreate");
    }

    @Override
    public void onStart() {
        log("onStart");
    }

    @Override
    public void onRestart() {
        log("onRestart");
    }

    @Override
    public void onResume() {
        log("onResume");
    }

    @Override
    public void onPause() {
        log("onPause");
    }

    @Override
    public void onStop() {
        log("onStop");
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }
}
