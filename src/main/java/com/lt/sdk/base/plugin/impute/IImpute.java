/*
 * Attribution contract: each event carries a handling-type code, a key and attributes, given as a
 * JSONObject or a map; isBanOperate answers a single yes or no.
 */
package com.lt.sdk.base.plugin.impute;

import org.json.JSONObject;

import java.util.Map;

/**
 * An attribution plug-in: events, and whether the user may not be shown operations.
 */
public interface IImpute {
    void reportEvent(int eventHandleType, String eventKey, JSONObject attJson);

    void reportEvent(int eventHandleType, String eventKey, Map<String, Object> attMap);

    boolean isBanOperate();
}
