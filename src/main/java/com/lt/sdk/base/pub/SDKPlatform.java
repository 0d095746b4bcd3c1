/*
 * Singleton hub between the game's activity, the plug-ins and the game's listeners. init stores
 * the activity, which serverLogin later reads for the device ID, and then starts PluginManager and
 * the privacy float. Each lifecycle method first tells the registered activity listeners, then
 * PluginManager. A channel or visitor sign-in is exchanged through UserApi.login; the token is
 * stored in ServerManager, and the outcome reaches every ISDKListener on the main thread through
 * mainHandler.
 */
package com.lt.sdk.base.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lt.sdk.base.api.IApiListener;
import com.lt.sdk.base.api.impl.UserApi;
import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.common.utils.GUtils;
import com.lt.sdk.base.listener.IActivityListener;
import com.lt.sdk.base.listener.ISDKListener;
import com.lt.sdk.base.model.UserInfo;
import com.lt.sdk.base.plugin.PluginManager;
import com.lt.sdk.base.privacy.PrivacyFloatHelper;
import com.lt.sdk.base.server.ServerManager;
import com.lt.sdk.base.verify.UToken;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's entry for the game's main activity: it starts the plug-ins, forwards the activity
 * lifecycle and hands results to the registered listeners.
 */
public class SDKPlatform {
    /**
     * Codes passed to ISDKListener.onLoginResult. A failed server exchange always reports 71,
     * whether it followed a channel sign-in or a visitor sign-in.
     */
    public static final int CODE_LOGIN_SUCCESS = 70;
    public static final int CODE_LOGIN_FAIL = 71;
    public static final int CODE_VISITOR_LOGIN_SUCCESS = 80;

    private static SDKPlatform instance;

    /**
     * Set only by init; serverLogin reads it to get the device ID.
     */
    private Activity mainActivity;
    /**
     * init sets it to the main activity; after that it changes only through setCurrentActivity.
     */
    private Activity currentActivity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists, so a callback may add a listener while a loop runs without breaking
     * that loop.
     */
    private final List<ISDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    private final List<IActivityListener> activityListeners = new CopyOnWriteArrayList<>();

    public static SDKPlatform getInstance() {
        if (instance == null) {
            instance = new SDKPlatform();
        }
        return instance;
    }

    /**
     * Called by the game's main activity in onCreate.
     */
    public void init(Activity activity) {
        Log.d("SDKPlatform init");
        mainActivity = activity;
        currentActivity = activity;
        // Plug-ins are started before the privacy float is set up.
        PluginManager.getInstance().initAllPlugin(activity);
        PrivacyFloatHelper.getInstance().initPrivacyFloat();
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void runOnMainThread(Runnable runnable) {
        // Always posts, even when already on the main thread, so the runnable runs after the
        // current message rather than inline.
        mainHandler.post(runnable);
    }

    public void addSDKListener(ISDKListener listener) {
        sdkListeners.add(listener);
    }

    public void addActivityListener(IActivityListener listener) {
        activityListeners.add(listener);
    }

    public void onResult(int code, String msg) {
        for (ISDKListener listener : sdkListeners) {
            listener.onResult(code, msg);
        }
    }

    public void onPayResult(int code, String msg) {
        for (ISDKListener listener : sdkListeners) {
            listener.onPayResult(code, msg);
        }
    }

    /**
     * The channel's sign-in is done: the extension is exchanged for the SDK server's token.
     */
    public void onLoginResult(String extension) {
        serverLogin(extension, CODE_LOGIN_SUCCESS);
    }

    /**
     * The visitor sign-in is done: the extension is exchanged for the SDK server's token.
     */
    public void onVisitorLoginResult(String extension) {
        serverLogin(extension, CODE_VISITOR_LOGIN_SUCCESS);
    }

    /**
     * Both sign-in kinds share this exchange; only the success code differs. The API's callbacks
     * can arrive on another thread, so the token is stored there but the listeners are called
     * through runOnMainThread.
     */
    private void serverLogin(String extension, int successCode) {
        UserApi.login(extension, GUtils.getDeviceID(mainActivity), ServerManager.getInstance().getSDKVersionCode(),
                new IApiListener<UToken>() {
                    @Override
                    public void onSuccess(UToken token) {
                        // Stored before the notification is posted, so a listener that calls the
                        // server already finds the new token.
                        ServerManager.getInstance().setUToken(token);
                        runOnMainThread(() -> notifyLogin(successCode, new UserInfo(token)));
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        Log.e("login failed. code:" + code + ";msg:" + msg);
                        // On failure the listeners get code 71 and a null UserInfo.
                        runOnMainThread(() -> notifyLogin(CODE_LOGIN_FAIL, null));
                    }
                });
    }

    private void notifyLogin(int code, UserInfo userInfo) {
        // Runs on the main thread, and each listener gets the same UserInfo instance.
        for (ISDKListener listener : sdkListeners) {
            listener.onLoginResult(code, userInfo);
        }
    }

    public void reportEvent(int eventHandleType, String eventKey, JSONObject data) {
        // Events go through PluginManager rather than to a plug-in directly.
        PluginManager.getInstance().reportEvent(eventHandleType, eventKey, data);
    }

    public void onStart() {
        // Every lifecycle forwarder keeps the same order: the registered activity listeners first,
        // then the plug-ins.
        for (IActivityListener listener : activityListeners) {
            listener.onStart();
        }
        PluginManager.getInstance().onStart();
    }

    public void onRestart() {
        for (IActivityListener listener : activityListeners) {
            listener.onRestart();
        }
        PluginManager.getInstance().onRestart();
    }

    public void onResume() {
        for (IActivityListener listener : activityListeners) {
            listener.onResume();
        }
        PluginManager.getInstance().onResume();
    }

    public void onPause() {
        for (IActivityListener listener : activityListeners) {
            listener.onPause();
        }
        PluginManager.getInstance().onPause();
    }

    public void onStop() {
        for (IActivityListener listener : activityListeners) {
            listener.onStop();
        }
        PluginManager.getInstance().onStop();
    }

    public void onDestroy() {
        for (IActivityListener listener : activityListeners) {
            listener.onDestroy();
        }
        PluginManager.getInstance().onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every listener sees the result whatever its requestCode, so each one has to filter for
        // itself.
        for (IActivityListener listener : activityListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
