/*
 * Each call comes as a JSONObject overload and a Map overload, and ReportManager passes on
 * whichever form it was given, unchanged, to every registered plug-in.
 */
package com.lt.sdk.base.plugin.report;

import org.json.JSONObject;

import java.util.Map;

/**
 * An analytics plug-in: events and user properties.
 */
public interface IReport {
    void reportEvent(int eventHandleType, String eventKey, JSONObject attJson);

    void reportEvent(int eventHandleType, String eventKey, Map<String, Object> attMap);

    void setUserProperty(JSONObject attJson);

    void setUserProperty(Map<String, Object> attMap);
}
