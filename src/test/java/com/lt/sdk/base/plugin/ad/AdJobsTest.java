/*
 * Exercises the ad layer from the game's side. startApp brings up ExampleActivity against the
 * server from SdkTestSupport, with a Results listener that records every SDK code and every ad
 * result as text. Tests call PluginManager's ad methods, advance the main looper's clock with
 * idleFor, and click ad views found under the content view by their AD: label; take() drains the
 * recorded ad results for comparison. Several scenarios run twice: once with the XML's ad plug-in,
 * an AdCtrl whose timing fields are reached by reflection, and once after handInAdCtrlV2 puts
 * StubAdPluginV2 in its place.
 */
package com.lt.sdk.base.plugin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lt.sdk.base.SdkTestSupport;
import com.lt.sdk.base.common.utils.AdUtils;
import com.lt.sdk.base.control.AdControlV2;
import com.lt.sdk.base.control.ctrl.IntersCtrl;
import com.lt.sdk.base.control.ctrl.IntersMultipleCtrl;
import com.lt.sdk.base.listener.IAdListener;
import com.lt.sdk.base.listener.ISDKListener;
import com.lt.sdk.base.model.AdInstType;
import com.lt.sdk.base.model.AdParams;
import com.lt.sdk.base.model.UserInfo;
import com.lt.sdk.base.plugin.PluginManager;
import com.lt.sdk.base.pub.SDKAdPlatform;
import com.lt.sdk.base.pub.SDKPlatform;
import com.lt.sdk.base.verify.UToken;
import com.lt.sdk.example.ExampleActivity;
import com.lt.sdk.stubs.ad.StubAdPluginV2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad jobs run from the example host against the server stand-in: the game's ad calls through
 * the ad plug-in stand-ins, the automatic ads, the virtual exit ad and the ad containers.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * These are the exact error messages the SDK puts in AdParams. Tests compare them with
     * Results.lastMsg to tell an inters that is not ready from one held back by its limits or
     * delay.
     */
    private static final String NOT_READY = "插屏广告未准备好";
    private static final String LIMITED = "未达到插屏展示条件或将要延迟展示";

    /**
     * Registered as both the SDK and the ad listener in startApp.
     */
    private final Results results = new Results();
    private final PluginManager plugins = PluginManager.getInstance();

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void adCallsThroughAdCtrlShowHideAndReport() throws Exception {
        Activity activity = startApp(results).get();
        // The banner's load result appears during start-up and would be dropped by take(), so it
        // is checked on the raw list.
        assertTrue(results.ads.contains("1007 Banner"));
        runBannerIntersAndVideo(activity);

        assertTrue(plugins.getNativeBigFlag());
        plugins.showNativeBig();
        // After one showNativeBig the flag reads false; nothing reloads it within this test.
        assertFalse(plugins.getNativeBigFlag());
        plugins.hideNativeBig();
        assertTrue(plugins.getFloatIconFlag());
        plugins.showFloatIcon(0.5, 0.5);
        // The float icon's view is in the content tree while shown and gone after hideFloatIcon,
        // which is checked after take().
        assertNotNull(adView(activity, "FloatIcon"));
        plugins.hideFloatIcon();
        assertEquals(List.of("1001 NativeBig", "1002 NativeBig", "1001 FloatIcon", "1002 FloatIcon"), results.take());
        assertNull(adView(activity, "FloatIcon"));
        // the stand-in server's config sets adAttribution and ic, so umg and stat get the ad reports
        assertTrue(SdkTestSupport.logCount("StubReportPlugin report banner onShow") >= 2);
    }

    @Test
    public void adCallsThroughAdCtrlV2ShowHideAndReport() throws Exception {
        Activity activity = startApp(results).get();
        handInAdCtrlV2(activity);
        runBannerIntersAndVideo(activity);
        // Through AdCtrlV2, neither native big nor float icon reports ready.
        assertFalse(plugins.getNativeBigFlag());
        assertFalse(plugins.getFloatIconFlag());
    }

    /** Banner at the top; video with its reward; an inters in place of a missing video; inters not ready. */
    private void runBannerIntersAndVideo(Activity activity) {
        plugins.showBanner(1);
        assertEquals(List.of("1001 Banner"), results.take());
        // The ad view sits inside a container whose gravity follows showBanner(1): top and
        // centred. hideBanner detaches that container.
        View banner = (View) adView(activity, "Banner").getParent();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        plugins.hideBanner();
        assertEquals(List.of("1002 Banner"), results.take());
        assertNull(banner.getParent());

        assertTrue(plugins.getVideoFlag());
        plugins.showVideo();
        // Clicking the ad view closes it; the reward result comes between the show results and the
        // close results.
        click(activity, "Video");
        assertEquals(List.of("1001 Video", "1003 Video", "1004 Video reward", "1010 Video", "1002 Video"), results.take());
        assertTrue(plugins.getVideoFlag());
        // No video is left, so an inters shows in its place, and the reward is reported only after
        // that inters closes.
        plugins.showVideo();
        click(activity, "Inters");
        assertEquals(List.of("1001 Inters", "1003 Inters", "1010 Inters", "1002 Inters", "1004 Video reward"), results.take());

        assertFalse(plugins.getIntersFlag());
        // The inters is used up, so showInters answers 1002 with NOT_READY at once; five seconds
        // of looper time let it load again.
        plugins.showInters();
        assertEquals(List.of("1002 Inters"), results.take());
        assertEquals(NOT_READY, results.lastMsg);
        idleFor(5000);
        assertTrue(plugins.getIntersFlag());
        plugins.showInters();
        assertEquals(List.of("1001 Inters"), results.take());
        click(activity, "Inters");
        assertEquals(List.of("1003 Inters", "1010 Inters", "1002 Inters"), results.take());
    }

    @Test
    public void bannerRefreshesAfterTheRefreshTime() throws Exception {
        startApp(results);
        plugins.showBanner(0);
        assertEquals(List.of("1001 Banner"), results.take());
        idleFor(5000);
        assertEquals(List.of(), results.take());
        // Backdating the last show by 30 000 ms passes the refresh time, so the next timer tick
        // hides the banner and shows it again.
        plugin().lastBannerShowTime -= 30_000;
        idleFor(5000);
        assertEquals(List.of("1002 Banner", "1001 Banner"), results.take());
    }

    @Test
    public void timedPopupShowsAfterItsBeginTimeThenByInterval() throws Exception {
        Activity activity = startApp(results).get();
        AdCtrl ad = plugin();
        idleFor(3000);
        assertEquals(List.of(), results.take());
        // popupBeginTime is in seconds, hence the * 1000L; moving the entry time back by it makes
        // the timed popup, a video here, due.
        ad.intoGameTime -= ad.popupBeginTime * 1000L;
        idleFor(3000);
        assertEquals(List.of("1001 Video"), results.take());
        click(activity, "Video");
        idleFor(6000);
        assertEquals(List.of("1003 Video", "1010 Video", "1002 Video"), results.take());
        ad.popupIntervalTime = 1;
        // The popup times are taken from the wall clock, which idleFor does not move, so the
        // one-second interval is passed with a real sleep.
        Thread.sleep(1100);
        idleFor(3000);
        assertEquals(List.of("1001 Video"), results.take());
    }

    @Test
    public void inoutPopsOnResumeAfterLoginAndNotAgainUntilItsHide() throws Exception {
        ActivityController<ExampleActivity> controller = startApp(results);
        resume(controller);
        // Before login, a resume pops nothing.
        assertEquals(List.of(), results.take());
        SDKPlatform.getInstance().onLoginResult("{\"channelUserID\":\"inout-player\"}");
        SdkTestSupport.idleUntil(() -> results.sdk.contains(SDKPlatform.CODE_LOGIN_SUCCESS));
        inoutPopsAndTheGameShowIntersGetsA1002UntilItsHide(controller);
    }

    @Test
    public void inoutThroughAdCtrlV2PopsOnResumeAndNotAgainUntilItsHide() throws Exception {
        ActivityController<ExampleActivity> controller = startApp(results);
        // Through AdCtrlV2, no login is needed before the resumes pop the inters.
        handInAdCtrlV2(controller.get());
        inoutPopsAndTheGameShowIntersGetsA1002UntilItsHide(controller);
    }

    /** While the inout inters shows, a resume pops nothing and the game's showInters gets a 1002; its close frees the next resume. */
    private void inoutPopsAndTheGameShowIntersGetsA1002UntilItsHide(ActivityController<ExampleActivity> controller) {
        resume(controller);
        assertEquals(List.of("1001 Inters"), results.take());
        // A second resume while the inters is open pops nothing.
        resume(controller);
        plugins.showInters();
        assertEquals(List.of("1002 Inters"), results.take());
        assertEquals(NOT_READY, results.lastMsg);
        click(controller.get(), "Inters");
        // Once the inters closes and five seconds let it load, the next resume pops it again.
        idleFor(5000);
        resume(controller);
        assertEquals(List.of("1003 Inters", "1010 Inters", "1002 Inters", "1001 Inters"), results.take());
    }

    @Test
    public void intersLimitsAndRandomDelayHoldShowInters() throws Exception {
        Activity activity = startApp(results).get();
        // With beginQty 2, the first showInters is refused with LIMITED and the second shows. The
        // third comes within intervalSeconds 60 of that show and is refused with LIMITED again.
        IntersCtrl.getInstance().initCtrl(new JSONObject("{\"status\":true,\"beginQty\":2,\"intervalSeconds\":60}"));
        plugins.showInters();
        assertEquals(List.of("1002 Inters"), results.take());
        assertEquals(LIMITED, results.lastMsg);
        plugins.showInters();
        click(activity, "Inters");
        idleFor(5000);
        plugins.showInters();
        assertEquals(List.of("1001 Inters", "1003 Inters", "1010 Inters", "1002 Inters", "1002 Inters"), results.take());
        assertEquals(LIMITED, results.lastMsg);

        IntersCtrl.getInstance().initCtrl(new JSONObject("{\"intervalSeconds\":0}"));
        // With the interval set to 0, the delay config holds the first showInters back. The
        // second, made while it waits, gets 1002 at once, and after 2000 ms of looper time the
        // held one shows.
        IntersMultipleCtrl.getInstance().initCtrl(new JSONObject("{\"delayStatus\":true,\"popupBeginTime\":1000,\"popupEndTime\":2000}"));
        plugins.showInters();
        plugins.showInters();
        assertEquals(List.of("1002 Inters"), results.take());
        idleFor(2000);
        assertEquals(List.of("1001 Inters"), results.take());
    }

    @Test
    public void aDelayedIntersIsDroppedWhenTheNextShowIntersFindsNoneReady() throws Exception {
        Activity activity = startApp(results).get();
        delayedIntersIsDroppedWhenNoneIsReady(activity);
    }

    @Test
    public void aDelayedIntersThroughAdCtrlV2IsDroppedWhenTheNextShowIntersFindsNoneReady() throws Exception {
        Activity activity = startApp(results).get();
        handInAdCtrlV2(activity);
        delayedIntersIsDroppedWhenNoneIsReady(activity);
    }

    /** The video is used up; while a delayed showInters waits, the exit ad uses up the inters and the next showInters finds none ready. */
    private void delayedIntersIsDroppedWhenNoneIsReady(Activity activity) throws Exception {
        plugins.showVideo();
        click(activity, "Video");
        results.take();
        IntersMultipleCtrl.getInstance().initCtrl(new JSONObject("{\"delayStatus\":true,\"popupBeginTime\":1000,\"popupEndTime\":2000}"));
        plugins.showInters();
        // The virtual exit ad takes the inters while the delayed showInters still waits, and the
        // click closes it.
        plugins.exit(() -> { });
        click(activity, "Inters");
        // Finding no inters ready, this call answers 1002 with NOT_READY and the held call is
        // dropped: nothing shows when its delay runs out.
        plugins.showInters();
        assertEquals(List.of("1001 Inters", "1003 Inters", "1010 Inters", "1002 Inters", "1002 Inters"), results.take());
        assertEquals(NOT_READY, results.lastMsg);
        idleFor(2000);
        assertEquals(List.of(), results.take());
        idleFor(5000);
        // Five more seconds let the inters load, and a fresh showInters with its own delay shows
        // it.
        plugins.showInters();
        idleFor(2000);
        assertEquals(List.of("1001 Inters"), results.take());
    }

    @Test
    public void aBannerShownBeforeItLoadsThroughAdCtrlV2ShowsOnceLoaded() throws Exception {
        Activity activity = startApp(results).get();
        handInAdCtrlV2(activity);
        plugins.showBanner(1);
        plugins.hideBanner();
        AdHandlerV2 banner = AdControlV2.getInstance().getAdHandlerByInstType(AdInstType.Banner);
        // The handler's show and hide are called directly, with five seconds of looper time
        // between them, and give the second 1001 and 1002 pair.
        banner.show();
        idleFor(5000);
        banner.hide();
        assertEquals(List.of("1001 Banner", "1002 Banner", "1001 Banner", "1002 Banner"), results.take());
    }

    @Test
    public void exitShowsTheVirtualExitAdOnceThenTheChannelExit() throws Exception {
        Activity activity = startApp(results).get();
        exitShowsTheVirtualExitAdThenTheChannelExit(activity);
    }

    @Test
    public void exitThroughAdCtrlV2ShowsItsVirtualExitAdOnceThenTheChannelExit() throws Exception {
        Activity activity = startApp(results).get();
        handInAdCtrlV2(activity);
        exitShowsTheVirtualExitAdThenTheChannelExit(activity);
        // The AdCtrlV2 path also logs its inters show.
        assertTrue(SdkTestSupport.logCount("[Inters] [Inters] show") > 0);
    }

    private void exitShowsTheVirtualExitAdThenTheChannelExit(Activity activity) {
        List<String> exits = new ArrayList<>();
        // The first exit shows the virtual exit inters instead of calling back. Only after that ad
        // closes does the second exit reach the callback, so exits holds one entry.
        plugins.exit(() -> exits.add("exit"));
        assertEquals(List.of("1001 Inters"), results.take());
        click(activity, "Inters");
        idleFor(5000);
        plugins.exit(() -> exits.add("exit"));
        assertEquals(List.of("exit"), exits);
        assertEquals(List.of("1003 Inters", "1010 Inters", "1002 Inters"), results.take());
    }

    @Test
    public void adContainersGoOverTheContentViewAndTheMaskGoesAfterItsDelay() {
        // A plain Activity without the SDK, since the AdUtils helpers need only its content view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup top = AdUtils.generateBannerViewContainer(activity, AdUtils.POS_TOP);
        ViewGroup bottom = AdUtils.generateBannerViewContainer(activity, "BOTTOM");
        ViewGroup full = AdUtils.generateFullViewContainer(activity);
        ViewGroup custom = AdUtils.generateCustomAdContainer(activity, new FrameLayout.LayoutParams(100, 50));
        ViewGroup view = AdUtils.generateViewContainer(activity, new FrameLayout.LayoutParams(100, 50, Gravity.CENTER));
        ViewGroup grid = AdUtils.generateGridViewContainer(activity, new GridLayout.LayoutParams());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) top.getLayoutParams()).gravity);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getLayoutParams().height);
        assertEquals(100, custom.getLayoutParams().width);
        // generateViewContainer wraps its container in a clickable LinearLayout, and that wrapper
        // is what goes into the content view.
        ViewGroup centred = (ViewGroup) view.getParent();
        assertSame(content, centred.getParent());
        assertTrue(centred instanceof LinearLayout && centred.isClickable());
        // Every other container is added straight to the content view.
        for (ViewGroup container : new ViewGroup[]{top, bottom, full, custom, grid}) {
            assertSame(content, container.getParent());
        }
        AdUtils.destroySelf(top);
        assertNull(top.getParent());

        int children = content.getChildCount();
        // addMask appends a clickable view as the last child of content and removes it after the
        // delay: with 1000, it is still attached at 999 ms and gone at 1000.
        AdUtils.addMask(activity, 1000);
        View mask = content.getChildAt(children);
        assertTrue(mask.isClickable());
        idleFor(999);
        assertSame(content, mask.getParent());
        idleFor(1);
        assertNull(mask.getParent());
    }

    /** Starts the server stand-in and the example host; answers once the ad config and the ad plug-in are in. */
    public static ActivityController<ExampleActivity> startApp(Results results) throws Exception {
        // The server has to run before setup() starts the SDK, and the listeners are added first
        // so no start-up result is missed.
        SdkTestSupport.startServer();
        SDKPlatform.getInstance().addSDKListener(results);
        SDKAdPlatform.getInstance().addAdListener(results);
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Waits until both SDK codes 90 and 240 have arrived.
        SdkTestSupport.idleUntil(() -> results.sdk.contains(90) && results.sdk.contains(240));
        return controller;
    }

    /** The host hands the AdCtrlV2 stand-in to AdManager in place of the XML's ad plug-in. */
    private void handInAdCtrlV2(Activity activity) {
        // initPlugin swaps the ad plug-in; idling runs its start-up work, and take() discards the
        // ad results that work produced.
        AdManager.getInstance().initPlugin(activity, new StubAdPluginV2());
        shadowOf(Looper.getMainLooper()).idle();
        results.take();
    }

    private static AdCtrl plugin() throws Exception {
        // AdManager keeps the plug-in in a private field named ad; the cast throws
        // ClassCastException if that plug-in is not an AdCtrl.
        Field ad = AdManager.class.getDeclaredField("ad");
        ad.setAccessible(true);
        return (AdCtrl) ad.get(AdManager.getInstance());
    }

    private static void resume(ActivityController<ExampleActivity> controller) {
        // Pausing and then resuming runs onResume again; 200 ms of looper time let whatever it
        // posts run.
        controller.pause().resume();
        idleFor(200);
    }

    static void idleFor(long ms) {
        // Runs the main looper's tasks that fall due within ms of simulated time, moving its
        // clock; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(Activity activity, String label) {
        // A missing ad view shows up as a NullPointerException here.
        adView(activity, label).performClick();
    }

    private static TextView adView(Activity activity, String label) {
        return find(activity.findViewById(android.R.id.content), "AD: " + label);
    }

    private static TextView find(View view, String text) {
        // Depth-first search that returns the first exact text match; contentEquals compares with
        // the view's CharSequence as it is.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The results the game sees: SDK result and login codes, and ad results as "code instType [reward]". */
    public static class Results implements ISDKListener, IAdListener {
        public final List<Integer> sdk = new ArrayList<>();
        public final List<String> ads = new ArrayList<>();
        public String lastMsg;

        @Override
        public void onResult(int code, AdParams params) {
            // The inst type is used when set, and the type otherwise; a reward adds a suffix,
            // giving for example 1004 Video reward.
            ads.add(code + " " + (params.getInstType() != null ? params.getInstType() : params.getType())
                    + (params.isReward() ? " reward" : ""));
            // Only the latest result's message is kept, null included.
            lastMsg = params.getErrorMsg();
        }

        /** The ad results since the last call, loads (1007) left out. */
        public List<String> take() {
            // take() returns a copy, then clears ads, so the 1007 results are discarded rather
            // than saved for a later take().
            List<String> taken = new ArrayList<>(ads);
            taken.removeIf(result -> result.startsWith("1007"));
            ads.clear();
            return taken;
        }

        @Override
        public void onResult(int code, String msg) {
            // General result codes and login codes both go into sdk, which startApp and the inout
            // test poll.
            sdk.add(code);
        }

        @Override
        public void onLoginResult(int code, UserInfo userInfo) {
            sdk.add(code);
        }

        @Override
        public void onInitResult(int code, String msg) {
        }

        @Override
        public void onRedeemResult(String msg) {
        }

        @Override
        public void onSwitchAccount(UToken token) {
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onPayResult(int code, String msg) {
        }
    }
}
