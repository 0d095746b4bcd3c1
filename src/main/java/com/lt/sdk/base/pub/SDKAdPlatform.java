/*
 * Singleton that passes ad results on: each onResult calls the listeners added through
 * addAdListener, in the order they were added.
 */
package com.lt.sdk.base.pub;

import com.lt.sdk.base.listener.IAdListener;
import com.lt.sdk.base.model.AdParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every ad result (1001-1010) to the registered ad listeners.
 */
public class SDKAdPlatform {
    private static SDKAdPlatform instance;
    /**
     * Copy-on-write, so a listener added while onResult is looping does not disturb the loop; it
     * is called from the next result on.
     */
    private final List<IAdListener> adListeners = new CopyOnWriteArrayList<>();

    public static SDKAdPlatform getInstance() {
        if (instance == null) {
            instance = new SDKAdPlatform();
        }
        return instance;
    }

    public void addAdListener(IAdListener listener) {
        adListeners.add(listener);
    }

    public void onResult(int code, AdParams adParams) {
        for (IAdListener listener : adListeners) {
            listener.onResult(code, adParams);
        }
    }
}
