/*
 * Checks how AdControl and its ctrl singletons turn the ad config into decisions: which switches
 * open which inst types, banner order and close cap, weighted draws, bidding order, eject
 * candidates and the limit counters. Most tests feed small JSON to each ctrl's initCtrl and build
 * AdHandler lists with the handler helper. Null entries are put in those lists to show they are
 * skipped. Results are compared as the string of inst types built by types. The SDK is reset after
 * each test because the ctrls are shared singletons.
 */
package com.lt.sdk.base.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lt.sdk.base.SdkTestSupport;
import com.lt.sdk.base.control.ctrl.AdSwitchCtrl;
import com.lt.sdk.base.control.ctrl.BannerCtrl;
import com.lt.sdk.base.control.ctrl.InoutCtrl;
import com.lt.sdk.base.control.ctrl.IntersCtrl;
import com.lt.sdk.base.control.ctrl.IntersMultipleCtrl;
import com.lt.sdk.base.control.ctrl.JumpCtrl;
import com.lt.sdk.base.control.ctrl.SpecialCtrl;
import com.lt.sdk.base.model.AdInstType;
import com.lt.sdk.base.model.AdType;
import com.lt.sdk.base.plugin.ad.AdHandler;
import com.lt.sdk.base.plugin.ad.AdHandlerV2;
import com.lt.sdk.base.plugin.ad.AdJobsTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The ad config from the server, and AdControl's rules: switches, banner order and close cap,
 * weighted draws, bidding order, eject candidates and the limit counters.
 */
@RunWith(RobolectricTestRunner.class)
public class AdControlTest {
    /**
     * Fetched when JUnit builds the test object before each test, which is after the previous
     * test's reset.
     */
    private final AdControl control = AdControl.getInstance();

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void initFeedsTheServersAdConfigToTheCtrlsAndSends90() throws Exception {
        AdJobsTest.Results results = new AdJobsTest.Results();
        // startApp runs the app against the test server and gathers the SDK's callback codes in
        // results.sdk.
        AdJobsTest.startApp(results);
        JSONObject sent;
        // Expected values come from the adConfig object in the sdk_server_data.json resource, so
        // the assertions follow that file rather than fixed numbers.
        try (var in = getClass().getResourceAsStream("/sdk_server_data.json")) {
            sent = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("adConfig");
        }
        // The SDK must report code 90 exactly once during the start.
        assertEquals(1, results.sdk.stream().filter(code -> code == 90).count());
        assertTrue(AdControl.getInstance().isReqAdParamsComplete());
        JSONObject adSwitch = sent.getJSONObject("adSwitch");
        // Each assertion pairs a JSON key with the getter that must reflect it; for example
        // inout's screenRate is read back through InoutCtrl.getIntersRate.
        assertEquals(adSwitch.getBoolean("banner"), AdSwitchCtrl.getInstance().isBannerSwitch());
        assertEquals(adSwitch.getBoolean("templateBanner"), AdSwitchCtrl.getInstance().isTemplateBannerSwitch());
        assertEquals(adSwitch.getBoolean("nativeBanner"), AdSwitchCtrl.getInstance().isNativeBannerSwitch());
        JSONObject banner = sent.getJSONObject("banner");
        assertEquals(banner.getInt("refreshIntervalSeconds"), AdControl.getInstance().getBannerRefreshTime());
        assertEquals(banner.getInt("nativeTemplateBeginSec"), AdControl.getInstance().getTemplateBannerBeginTime());
        assertEquals(banner.getInt("nativeTemplateIntervalSec"), AdControl.getInstance().getTemplateBannerRefreshTime());
        assertEquals(sent.getJSONObject("inters").getInt("intervalSeconds"), IntersCtrl.getInstance().getIntersIntervalTime());
        assertEquals(sent.getJSONObject("inout").getInt("screenRate"), InoutCtrl.getInstance().getIntersRate());
        assertEquals(sent.getJSONObject("inout").getBoolean("status"), AdControl.getInstance().isOpenInout());
        assertEquals(sent.getJSONObject("intersMultiple").getInt("screenRate"), IntersMultipleCtrl.getInstance().getIntersRate());
        assertEquals(sent.getJSONObject("jump").getInt("jumpSeconds"), JumpCtrl.getInstance().getJumpSeconds());
        assertEquals(sent.getJSONObject("special").getBoolean("adAttribution"), SpecialCtrl.getInstance().isOpenAdAttribution());
        assertEquals(sent.getBoolean("bidding"), AdControl.getInstance().isEnableBidding());
        assertEquals(sent.getBoolean("ic"), AdControl.getInstance().isIc());
    }

    @Test
    public void eachSwitchKeyOpensItsInstTypes() throws Exception {
        // Each row holds a switch key and the space-separated AdInstType names that this key alone
        // must open.
        String[][] keys = {
                {"banner", "Banner"}, {"nativeBanner", "NativeBanner"}, {"templateBanner", "TemplateBanner TemplateBanner2"},
                {"nativeBigImg", "NativeBig TemplateBig"}, {"screen", "Inters"}, {"videoScreen", "IntersVideo"},
                {"nativeScreen", "NativeInters"}, {"templateScreen", "TemplateInters"}, {"video", "Video Video2 Video3"},
                {"splash", "Splash"}, {"floatIcon", "FloatIcon"}, {"floatBanner", "FloatBanner FloatBanner2 FloatBanner3"},
                {"nativeTransparent", "SpecialTemplateTransparent"},
                {"customize1", "SpecialTemplateBanner SpecialTemplateBanner2 SpecialTemplateInters SpecialNativeBanner "
                        + "SpecialVideo SpecialVideo2 SpecialInters SpecialInters2 SpecialNativeInters SpecialNativeInters2"},
        };
        for (String[] key : keys) {
            // In each round only the current row's key is true; `other == key` compares the row
            // arrays by identity, which is enough because every row is a distinct array.
            JSONObject config = new JSONObject().put("status", true);
            for (String[] other : keys) {
                config.put(other[0], other == key);
            }
            AdSwitchCtrl.getInstance().initCtrl(config);
            Set<String> open = new HashSet<>(Arrays.asList(key[1].split(" ")));
            for (AdInstType type : AdInstType.values()) {
                // Every AdInstType is checked; with "video" on, for example, only Video, Video2
                // and Video3 report true.
                assertEquals(key[0] + " " + type, open.contains(type.name()), control.getSwitchByAdInstType(type));
            }
        }
    }

    @Test
    public void bannersComeInPriorityOrderUntilTodaysClosesReachTheCap() throws Exception {
        AdJobsTest.startApp(new AdJobsTest.Results());
        switches("banner", "nativeBanner", "templateBanner", "nativeBigImg");
        // The list mixes in a null and a NativeBig handler; NativeBig is not returned although
        // nativeBigImg is on, so the default order is Banner, NativeBanner, TemplateBanner.
        List<AdHandler> all = Arrays.asList(handler(AdType.Banner, AdInstType.Banner, 0), null,
                handler(AdType.Banner, AdInstType.NativeBig, 0), handler(AdType.Banner, AdInstType.NativeBanner, 0),
                handler(AdType.Banner, AdInstType.TemplateBanner, 0));
        assertEquals("[Banner, NativeBanner, TemplateBanner]", types(control.getEnableBannerTypes(all)));
        // TEMPLATE priority moves TemplateBanner to the front while the others keep their order;
        // the close cap is set to 2.
        BannerCtrl.getInstance().initCtrl(new JSONObject("{\"status\":true,\"priorityType\":\"TEMPLATE\",\"maxCloseQuantity\":2}"));
        assertEquals("[TemplateBanner, Banner, NativeBanner]", types(control.getEnableBannerTypes(all)));
        // No cap is given here, yet the two closes below still empty the list; NATIVE puts
        // NativeBanner first, and TemplateBanner drops out once its switch is off.
        BannerCtrl.getInstance().initCtrl(new JSONObject("{\"status\":true,\"priorityType\":\"NATIVE\"}"));
        switches("banner", "nativeBanner");
        assertEquals("[NativeBanner, Banner]", types(control.getEnableBannerTypes(all)));
        // One close is under the cap, so both types remain.
        control.bannerCloseTimesIncrement();
        assertEquals(2, control.getEnableBannerTypes(all).size());
        control.bannerCloseTimesIncrement();
        // The second close reaches the cap of 2, and from then on no banner type is offered.
        assertTrue(control.getEnableBannerTypes(all).isEmpty());
    }

    @Test
    public void weightedDrawsNeverPickARateOfZero() throws Exception {
        switches("screen", "videoScreen", "nativeScreen", "templateScreen", "video");
        // Only nativeScreen (30) and video (70) have non-zero rates, so the drawn head is
        // NativeInters or Video.
        IntersMultipleCtrl.getInstance().initCtrl(new JSONObject("{\"status\":true,\"screenRate\":0,\"videoScreenRate\":0,"
                + "\"nativeScreenRate\":30,\"templateScreenRate\":0,\"videoRate\":70}"));
        // The inout rates are nativeScreen 50, splash 20 and nativeSplash 30; all the others are
        // zero.
        InoutCtrl.getInstance().initCtrl(new JSONObject("{\"status\":true,\"screenRate\":0,\"nativeScreenRate\":50,"
                + "\"templateScreenRate\":0,\"screenVideoRate\":0,\"splashRate\":20,\"nativeSplashRate\":30}"));
        List<AdHandler> inters = Arrays.asList(handler(AdType.Inters, AdInstType.Inters, 0),
                handler(AdType.Inters, AdInstType.IntersVideo, 0), handler(AdType.Inters, AdInstType.NativeInters, 0),
                handler(AdType.Inters, AdInstType.TemplateInters, 0), handler(AdType.Video, AdInstType.Video, 0));
        Set<String> firsts = new HashSet<>();
        Set<AdInstType> inout = new HashSet<>();
        // 300 draws make it all but certain that both non-zero outcomes of a 30/70 split appear.
        for (int i = 0; i < 300; i++) {
            List<AdHandler> drawn = control.getEnableIntersTypes(inters);
            // All five handlers are returned every time; only the first position varies.
            assertEquals(5, drawn.size());
            firsts.add(types(drawn));
            inout.add(control.getInoutPopupType());
        }
        // The two allowed orders put the drawn type first and keep the rest in input order.
        assertEquals(new HashSet<>(Arrays.asList("[NativeInters, Inters, IntersVideo, TemplateInters, Video]",
                "[Video, Inters, IntersVideo, NativeInters, TemplateInters]")), firsts);
        // Only NativeInters and Splash appear, although nativeSplashRate is 30, so no third type
        // is drawn.
        assertEquals(new HashSet<>(Arrays.asList(AdInstType.NativeInters, AdInstType.Splash)), inout);
        // With every rate at zero, nothing can be drawn and UNKNOWN is returned.
        InoutCtrl.getInstance().initCtrl(new JSONObject("{\"nativeScreenRate\":0,\"splashRate\":0,\"nativeSplashRate\":0}"));
        assertEquals(AdInstType.UNKNOWN, control.getInoutPopupType());
    }

    @Test
    public void biddingOrdersSwitchedOnHandlersByEcpm() throws Exception {
        // NativeInters stays switched off, so its higher ecpm must not place it.
        switches("banner", "screen", "video");
        List<AdHandler> groups = Arrays.asList(handler(AdType.Inters, AdInstType.Inters, 1), null,
                handler(AdType.Video, AdInstType.Video, 5), handler(AdType.Inters, AdInstType.NativeInters, 9),
                handler(AdType.Banner, AdInstType.Banner, 3));
        // The whole list, including the Banner handler and the null, is given as the inters
        // groups.
        control.setBiddingIntersGroups(groups);
        // Sorted by ecpm, highest first, among switched-on handlers: Video 5, Banner 3, Inters 1;
        // NativeInters (9) and the null are dropped.
        assertEquals("[Video, Banner, Inters]", types(control.getBiddingGroupsByEcpm()));
        // subList(3, 5) holds NativeInters and Banner, and only Banner is switched on.
        control.setBiddingBannerGroups(groups.subList(3, 5));
        assertEquals("[Banner]", types(control.getBiddingBannerGroups()));
    }

    @Test
    public void ejectCandidatesAreSwitchedOnOfTheTypeWithTheAskedOneFirstAndHonourTheLimit() throws Exception {
        switches("screen", "nativeScreen", "video", "banner");
        // A beginQty of 100 is set, and with the flag true the candidate list comes back empty.
        IntersCtrl.getInstance().initCtrl(new JSONObject("{\"status\":true,\"beginQty\":100}"));
        List<AdHandler> all = Arrays.asList(handler(AdType.Inters, AdInstType.Inters, 0), null,
                handler(AdType.Inters, AdInstType.IntersVideo, 0), handler(AdType.Inters, AdInstType.NativeInters, 0),
                handler(AdType.Video, AdInstType.Video, 0), handler(AdType.Banner, AdInstType.Banner, 0));
        // Of type Inters and switched on are Inters and NativeInters, with IntersVideo off because
        // videoScreen is off; the asked NativeInters comes first, and Video and Banner are
        // excluded by type.
        assertEquals("[NativeInters, Inters]", types(control.getCanEjectAdList(AdType.Inters, AdInstType.NativeInters, false, all)));
        assertTrue(control.getCanEjectAdList(AdType.Inters, AdInstType.NativeInters, true, all).isEmpty());

        // The V2 handler is filled in through its fields instead of init.
        AdHandlerV2 inters = new AdHandlerV2();
        inters.type = AdType.Inters;
        inters.instType = AdInstType.Inters;
        List<AdHandlerV2> allV2 = Arrays.asList(inters, null);
        // In AdControlV2 the same flag gives the opposite result: true yields the one Inters
        // handler and false yields none.
        assertEquals(1, AdControlV2.getInstance().getCanEjectAdList(AdType.Inters, AdInstType.Inters, true, allV2).size());
        assertTrue(AdControlV2.getInstance().getCanEjectAdList(AdType.Inters, AdInstType.Inters, false, allV2).isEmpty());
    }

    @Test
    public void limitCountersHoldByBeginCountIntervalCountAndSecondsSinceTheLast() throws Exception {
        // Inters limits are a begin count of 2, an interval count of 3 and 60 seconds.
        IntersCtrl.getInstance().initCtrl(new JSONObject("{\"status\":true,\"beginQty\":2,\"intervalQty\":3,\"intervalSeconds\":60}"));
        InoutCtrl.getInstance().initCtrl(new JSONObject("{\"status\":true,\"beginQuantity\":1,\"intervalQuantity\":2,\"intervalSeconds\":60}"));
        List<Boolean> inters = new ArrayList<>();
        List<Boolean> inout = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            inters.add(control.isAttainIntersIntervalLimit());
            inout.add(control.isAttainInoutIntervalLimit());
        }
        // Six calls in a row, with no last time stored, give this pattern for the inters settings;
        // inout, with a begin of 1 and an interval of 2, alternates false and true.
        assertEquals(Arrays.asList(true, false, true, true, false, true), inters);
        assertEquals(Arrays.asList(false, true, false, true, false, true), inout);
        // Once a last time is stored, every call within 60 seconds reports the limit reached, so
        // two calls in a row both return true.
        control.setIntersLastHideTime();
        control.setInoutLastRunTime();
        assertTrue(control.isAttainIntersIntervalLimit() && control.isAttainIntersIntervalLimit());
        assertTrue(control.isAttainInoutIntervalLimit());

        // With no delay config, the delay limit is not reached and the random delay is 0.
        assertFalse(control.isAttainIntersDelayLimit());
        assertEquals(0, control.getIntersDelayRandomTime());
        // With delayStatus on and bounds of 1000 and 1500, fifty draws must all fall in that
        // range, both ends included.
        IntersMultipleCtrl.getInstance().initCtrl(new JSONObject("{\"delayStatus\":true,\"popupBeginTime\":1000,\"popupEndTime\":1500}"));
        assertTrue(control.isAttainIntersDelayLimit());
        for (int i = 0; i < 50; i++) {
            int delay = control.getIntersDelayRandomTime();
            assertTrue("" + delay, delay >= 1000 && delay <= 1500);
        }
    }

    /**
     * All nine keys are set and only the named ones are true; keys outside this list, such as
     * splash, are not written at all.
     */
    private static void switches(String... open) throws Exception {
        JSONObject config = new JSONObject().put("status", true);
        for (String key : new String[]{"banner", "nativeBanner", "templateBanner", "nativeBigImg", "screen", "videoScreen",
                "nativeScreen", "templateScreen", "video"}) {
            config.put(key, Arrays.asList(open).contains(key));
        }
        AdSwitchCtrl.getInstance().initCtrl(config);
    }

    /**
     * The inst type's name is used as the single id passed to init, and ecpm is set afterwards for
     * the bidding tests.
     */
    private static AdHandler handler(AdType type, AdInstType instType, double ecpm) {
        AdHandler handler = new AdHandler();
        handler.init(type, instType, new String[]{instType.name()});
        handler.ecpm = ecpm;
        return handler;
    }

    /**
     * Turns the handlers into the string form of their inst type list, for example "[Banner,
     * NativeBanner]", so that an order can be compared in one assertion.
     */
    private static String types(List<AdHandler> handlers) {
        List<AdInstType> types = new ArrayList<>();
        handlers.forEach(handler -> types.add(handler.instType));
        return types.toString();
    }
}
