// Stand-in for an analytics plug-in (reports, attribution, ad statistics), which cannot be had here:
// it logs each call it gets.
package com.lt.sdk.stubs.report;

import com.lt.sdk.base.plugin.impute.IImpute;
import com.lt.sdk.base.plugin.report.IReport;
import com.lt.sdk.base.plugin.stat.IStat;
import com.lt.sdk.base.plugin.umg.IUmeng;
import com.lt.sdk.stubs.StubPlugin;

import org.json.JSONObject;

import java.util.Map;

public class StubReportPlugin extends StubPlugin implements IReport, IImpute, IUmeng, IStat {

    @Override
    public void reportEvent(int eventHandleType, String eventKey, JSONObject attJson) {
        log("reportEvent " + eventHandleType + " " + eventKey + " " + attJson);
    }

    @Override
    public void reportEvent(int eventHandleType, String eventKey, Map<String, Object> attMap) {
        log("reportEvent " + eventHandleType + " " + eventKey + " " + attMap);
    }

    @Override
    public void setUserProperty(JSONObject attJson) {
        log("setUserProperty " + attJson);
    }

    @Override
    public void setUserProperty(Map<String, Object> attMap) {
        log("setUserProperty " + attMap);
    }

    @Override
    public boolean isBanOperate() {
        return false;
    }

    @Override
    public void report(String adType, String action) {
        log("report " + adType + " " + action);
    }
}
