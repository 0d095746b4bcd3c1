/*
 * Keeps the attribution plug-ins handed to initPlugin and passes calls to them in registration
 * order. Every plug-in passed in is initialised with the activity, but only those implementing
 * IImpute are kept. Both reportEvent overloads go to each kept plug-in, and isBanOperate answers
 * true as soon as one of them does.
 */
package com.lt.sdk.base.plugin.impute;

import android.app.Activity;

import com.lt.sdk.base.plugin.PluginModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands events to every attribution plug-in; operations are banned when any of them says so.
 */
public class ImputeManager {
    private static ImputeManager instance;
    /**
     * Filled only by initPlugin. While it is empty, reportEvent does nothing and isBanOperate
     * returns false.
     */
    private final List<IImpute> imputes = new ArrayList<>();

    public static ImputeManager getInstance() {
        if (instance == null) {
            instance = new ImputeManager();
        }
        return instance;
    }

    public void initPlugin(Activity activity, PluginModel plugin) {
        plugin.getPlugin().init(activity);
        if (plugin.getPlugin() instanceof IImpute) {
            imputes.add((IImpute) plugin.getPlugin());
        }
    }

    public void reportEvent(int eventHandleType, String eventKey, JSONObject attJson) {
        for (IImpute impute : imputes) {
            impute.reportEvent(eventHandleType, eventKey, attJson);
        }
    }

    public void reportEvent(int eventHandleType, String eventKey, Map<String, Object> attMap) {
        for (IImpute impute : imputes) {
            impute.reportEvent(eventHandleType, eventKey, attMap);
        }
    }

    public boolean isBanOperate() {
        for (IImpute impute : imputes) {
            if (impute.isBanOperate()) {
                return true;
            }
        }
        return false;
    }
}
