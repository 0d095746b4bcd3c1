/*
 * Initialises each plug-in passed to initPlugin, keeps those implementing IStat, and forwards
 * every report call to all kept ones in registration order.
 */
package com.lt.sdk.base.plugin.stat;

import android.app.Activity;

import com.lt.sdk.base.plugin.PluginModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the ad reports to every stat plug-in.
 */
public class StatManager {
    private static StatManager instance;
    private final List<IStat> plugins = new ArrayList<>();

    public static StatManager getInstance() {
        if (instance == null) {
            instance = new StatManager();
        }
        return instance;
    }

    public void initPlugin(Activity activity, PluginModel plugin) {
        plugin.getPlugin().init(activity);
        if (plugin.getPlugin() instanceof IStat) {
            plugins.add((IStat) plugin.getPlugin());
        }
    }

    /**
     * The second argument reaches IStat.report as its action. With no kept plug-in the call does
     * nothing.
     */
    public void report(String adType, String event) {
        for (IStat item : plugins) {
            item.report(adType, event);
        }
    }
}
