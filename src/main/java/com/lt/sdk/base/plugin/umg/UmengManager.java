/*
 * Initialises each plug-in passed to initPlugin, keeps those implementing IUmeng, and forwards
 * every report call to all kept ones in registration order.
 */
package com.lt.sdk.base.plugin.umg;

import android.app.Activity;

import com.lt.sdk.base.plugin.PluginModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the ad reports to every umg plug-in.
 */
public class UmengManager {
    private static UmengManager instance;
    private final List<IUmeng> plugins = new ArrayList<>();

    public static UmengManager getInstance() {
        if (instance == null) {
            instance = new UmengManager();
        }
        return instance;
    }

    public void initPlugin(Activity activity, PluginModel plugin) {
        plugin.getPlugin().init(activity);
        if (plugin.getPlugin() instanceof IUmeng) {
            plugins.add((IUmeng) plugin.getPlugin());
        }
    }

    /**
     * The second argument reaches IUmeng.report as its action. With no kept plug-in the call does
     * nothing.
     */
    public void report(String adType, String event) {
        for (IUmeng item : plugins) {
            item.report(adType, event);
        }
    }
}
