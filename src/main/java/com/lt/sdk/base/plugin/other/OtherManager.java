/*
 * Initialises every plug-in handed to initPlugin, keeps those implementing IOther, and routes
 * visitor sign-in among them. Both queries walk the list in registration order, so when two kept
 * plug-ins support it, only the earlier one ever gets visitorLogin.
 */
package com.lt.sdk.base.plugin.other;

import android.app.Activity;

import com.lt.sdk.base.plugin.PluginModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the "other" plug-ins; visitor sign-in goes to the first one that supports it.
 */
public class OtherManager {
    private static OtherManager instance;
    private final List<IOther> others = new ArrayList<>();

    public static OtherManager getInstance() {
        if (instance == null) {
            instance = new OtherManager();
        }
        return instance;
    }

    public void initPlugin(Activity activity, PluginModel plugin) {
        plugin.getPlugin().init(activity);
        if (plugin.getPlugin() instanceof IOther) {
            others.add((IOther) plugin.getPlugin());
        }
    }

    public boolean isSupportVisitorLogin() {
        for (IOther other : others) {
            if (other.isSupportVisitorLogin()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when no kept plug-in supports visitor sign-in, so isSupportVisitorLogin tells a
     * caller in advance whether this call will reach anything.
     */
    public void visitorLogin() {
        for (IOther other : others) {
            if (other.isSupportVisitorLogin()) {
                other.visitorLogin();
                return;
            }
        }
    }
}
