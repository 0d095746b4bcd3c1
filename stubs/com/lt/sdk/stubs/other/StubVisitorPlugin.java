// Stand-in for a visitor sign-in plug-in, which cannot be had here: the visitor is this device.
package com.lt.sdk.stubs.other;

import com.lt.sdk.base.common.utils.GUtils;
import com.lt.sdk.base.plugin.other.IOther;
import com.lt.sdk.base.pub.SDKPlatform;
import com.lt.sdk.stubs.StubPlugin;

import org.json.JSONObject;

import java.util.Collections;

public class StubVisitorPlugin extends StubPlugin implements IOther {

    @Override
    public boolean isSupportVisitorLogin() {
        return true;
    }

    @Override
    public void visitorLogin() {
        String extension = new JSONObject(Collections.singletonMap("visitorDeviceID", GUtils.getDeviceID(activity))).toString();
        log("visitorLogin " + extension);
        SDKPlatform.getInstance().onVisitorLoginResult(extension);
    }
}
