/*
 * Checks how ServerManager turns the developer config into a base URL, derived endpoint URLs and
 * typed parameters. The first test reads the instance from getInstance, which already holds the
 * config read at the app's start. The second test starts from a new ServerManager with no config
 * and checks the defaults. It then puts an SDKParams built from a plain map into the developInfo
 * field and edits that map between assertions.
 */
package com.lt.sdk.base.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lt.sdk.base.SdkTestSupport;
import com.lt.sdk.base.model.SDKParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The developer config read from the example's asset at the app's start, and the URLs derived from it. */
@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {

    @After
    public void reset() throws Exception {
        // Resets the SDK after every test so the instance from getInstance does not carry one
        // test's state into the next.
        SdkTestSupport.resetSdk();
    }

    @Test
    public void readsTheDeveloperConfigAtStart() {
        ServerManager sm = ServerManager.getInstance();
        // Each derived URL is the base URL plus a fixed path, so "/pay/getOrderID" on this base
        // gives the order URL below.
        assertEquals("http://127.0.0.1:18321", sm.getBaseServerURL());
        assertEquals("http://127.0.0.1:18321/pay/getOrderID", sm.getOrderURL());
        assertEquals("http://127.0.0.1:18321/user/getToken", sm.getAuthURL());
        assertEquals("http://127.0.0.1:18321/pay/complete", sm.getPayCompleteURL());
        assertEquals("http://127.0.0.1:18321/pay/check", sm.getPayCheckURL());
        assertEquals(1001, sm.getAppID());
        assertEquals(1, sm.getCurrChannel());
        assertEquals(SdkTestSupport.APP_KEY, sm.getAppKey());
        assertEquals("100", sm.getSDKVersionCode());
        assertFalse(sm.getBoolParamsByKey("DEBUG_IG_PROXY"));
        // An unknown key reads as the empty string, not null.
        assertEquals("", sm.getStrParamsByKey("NO_SUCH_KEY"));
    }

    @Test
    public void overridesBlankBaseAndDefaults() throws Exception {
        ServerManager fresh = new ServerManager();
        // With no config, the URLs are null while the app key is "" and int parameters are 0.
        assertNull(fresh.getOrderURL());
        assertEquals("", fresh.getAppKey());
        assertEquals(0, fresh.getIntParamsByKey("U8_APPID"));

        Map<String, String> map = new HashMap<>();
        // A whitespace-only base counts as no base. Then only the explicit order and auth URLs are
        // set, kept as given with any trailing slash, and pay complete and pay check stay null.
        map.put("U8SERVER_URL", "  ");
        map.put("U8_ORDER_URL", "http://orders/x/");
        map.put("U8_AUTH_URL", "http://auth/y");
        SdkTestSupport.setField(fresh, "developInfo", new SDKParams(map));
        assertNull(fresh.getBaseServerURL());
        assertEquals("http://orders/x/", fresh.getOrderURL());
        assertEquals("http://auth/y", fresh.getAuthURL());
        assertNull(fresh.getPayCompleteURL());
        assertNull(fresh.getPayCheckURL());
        assertEquals(0, fresh.getAppID());

        map.put("U8SERVER_URL", "http://host//");
        map.remove("U8_ORDER_URL");
        assertEquals("http://host/pay/getOrderID", fresh.getOrderURL());
    }
}
