/*
 * Collects the report plug-ins through initPlugin, which initialises every plug-in given to it but
 * keeps only those implementing IReport. It then broadcasts events and user properties to all of
 * them in registration order. Each overload forwards its argument as it is, with no conversion
 * between the JSON and Map forms, so a plug-in sees exactly the form the caller used.
 */
package com.lt.sdk.base.plugin.report;

import android.app.Activity;

import com.lt.sdk.base.plugin.PluginModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands events and user properties to every report plug-in.
 */
public class ReportManager {
    private static ReportManager instance;
    /**
     * Empty until initPlugin has kept a plug-in; until then every forwarding call is a no-op.
     */
    private final List<IReport> reports = new ArrayList<>();

    public static ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public void initPlugin(Activity activity, PluginModel plugin) {
        plugin.getPlugin().init(activity);
        if (plugin.getPlugin() instanceof IReport) {
            reports.add((IReport) plugin.getPlugin());
        }
    }

    public void reportEvent(int eventHandleType, String eventKey, JSONObject attJson) {
        for (IReport report : reports) {
            report.reportEvent(eventHandleType, eventKey, attJson);
        }
    }

    public void reportEvent(int eventHandleType, String eventKey, Map<String, Object> attMap) {
        for (IReport report : reports) {
            report.reportEvent(eventHandleType, eventKey, attMap);
        }
    }

    public void setUserProperty(JSONObject attJson) {
        for (IReport report : reports) {
            report.setUserProperty(attJson);
        }
    }

    public void setUserProperty(Map<String, Object> attMap) {
        for (IReport report : reports) {
            report.setUserProperty(attMap);
        }
    }
}
