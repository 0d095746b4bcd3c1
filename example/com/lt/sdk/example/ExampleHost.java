/*
 * Runs one game session against the SDK under Robolectric and logs the SDK's answers. It first
 * starts SdkServer at ServerManager's base URL with its app key, then builds ExampleActivity and
 * calls login, pay, visitor login, archive, gift, event, ad and exit in a fixed order. After each
 * network call it waits on a shared counter that the listeners raise once per answer. It moves
 * time forward on the main looper so that posted and delayed work runs. Ads are clicked by finding
 * their labelled views in the window.
 */
package com.lt.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lt.sdk.base.api.IApiListener;
import com.lt.sdk.base.api.impl.ArchiveApi;
import com.lt.sdk.base.api.impl.GiftApi;
import com.lt.sdk.base.common.utils.SDKDateUtils;
import com.lt.sdk.base.listener.ISDKListener;
import com.lt.sdk.base.model.PayParams;
import com.lt.sdk.base.model.UserInfo;
import com.lt.sdk.base.plugin.PluginManager;
import com.lt.sdk.base.plugin.ad.AdManager;
import com.lt.sdk.base.pub.SDKAdPlatform;
import com.lt.sdk.base.pub.SDKPlatform;
import com.lt.sdk.base.server.ServerManager;
import com.lt.sdk.base.verify.UToken;
import com.lt.sdk.stubs.ad.StubAdPluginV2;
import com.lt.sdk.stubs.server.SdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host: Robolectric creates ExampleApplication from the manifest (which starts the SDK), then this
 * starts the SDK server stand-in and ExampleActivity, plays a game's calls and prints the SDK's log.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private static final String TAG = "ExampleHost";
    /**
     * Counts the answers received so far: every login or pay result and every Answer callback adds
     * one. It is atomic because the answers can arrive on other threads.
     */
    private final AtomicInteger results = new AtomicInteger();

    @Test
    public void run() throws Exception {
        ServerManager serverManager = ServerManager.getInstance();
        Log.i(TAG, "starting the SDK server stand-in at " + serverManager.getBaseServerURL());
        // The server is started before the activity so that the SDK's first requests already find
        // it; it is stopped at the very end.
        SdkServer server = SdkServer.start(serverManager.getBaseServerURL(), serverManager.getAppKey());

        Log.i(TAG, "creating ExampleActivity");
        // setup() drives the activity through create, start and resume, which runs
        // SDKPlatform.init and the forwarded callbacks.
        ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Only with -Dexample.ad=v2 is a StubAdPluginV2 handed to AdManager; without the property,
        // the plug-in set up by the SDK is used unchanged.
        if ("v2".equals(System.getProperty("example.ad"))) {
            Log.i(TAG, "the ad plug-in handed in is the AdCtrlV2 stand-in");
            AdManager.getInstance().initPlugin(activity.get(), new StubAdPluginV2());
        }
        SDKPlatform.getInstance().addSDKListener(new GameListener());
        Log.i(TAG, "launches today " + SDKDateUtils.getInstance().getTheDayIntoAppTimes()
                + ", in all " + SDKDateUtils.getInstance().getTotalIntoAppTimes());
        // The condition is never true, so this simply lets the main looper run for about 500 ms
        // and finish the work that init posted.
        idleUntil(() -> false, 500);

        // Searches the whole view tree for a TextView whose text is exactly the label given here.
        Log.i(TAG, "the privacy float icon is " + (find(activity.get().getWindow().getDecorView(), "隐私") != null ? "shown" : "not shown"));

        Log.i(TAG, "login");
        PluginManager.getInstance().login();
        // Goes on when the first answer, the login result, has been counted, or after 10 s if it
        // never comes.
        idleUntil(() -> results.get() >= 1, 10000);

        Log.i(TAG, "pay once");
        PayParams payParams = new PayParams();
        payParams.setCpOrderId("cp-1");
        payParams.setPrice(6);
        payParams.setProductId("gem_pack");
        payParams.setProductName("Gems");
        PluginManager.getInstance().pay(payParams);
        // The thresholds grow by one per expected answer: 2 after pay, 3 after visitor login, 4
        // after setArchive.
        idleUntil(() -> results.get() >= 2, 10000);

        Log.i(TAG, "visitor login");
        PluginManager.getInstance().visitorLogin();
        idleUntil(() -> results.get() >= 3, 10000);

        Log.i(TAG, "save the game, load it back, redeem a gift code");
        // The save is awaited on its own so that getArchive reads back the saved data.
        ArchiveApi.setArchive("{\"level\":2}", 1, new Answer<>("setArchive"));
        idleUntil(() -> results.get() >= 4, 10000);
        ArchiveApi.getArchive(new Answer<>("getArchive"));
        GiftApi.exchangeGift("STARTER5", new Answer<>("exchangeGift"));
        // getArchive and exchangeGift run at the same time, so the wait is for both answers: 4
        // plus 2 gives 6.
        idleUntil(() -> results.get() >= 6, 10000);

        Log.i(TAG, "report an event");
        SDKPlatform.getInstance().reportEvent(1, "level_up", new JSONObject().put("level", 2));

        Log.i(TAG, "ads: banner at the bottom, an inters and a video, each tapped by the player");
        // Logs the inst type, or the type when the inst type is null, then a reward mark and any
        // non-empty error message.
        SDKAdPlatform.getInstance().addAdListener((code, adParams) ->
                Log.i(TAG, "ad result " + code + " " + (adParams.getInstType() != null ? adParams.getInstType() : adParams.getType())
                        + (adParams.isReward() ? " reward" : "") + (TextUtils.isEmpty(adParams.getErrorMsg()) ? "" : " " + adParams.getErrorMsg())));
        PluginManager.getInstance().showBanner(0);
        PluginManager.getInstance().showInters();
        // The short idle lets the ad views be added before tapAd looks for them.
        idleUntil(() -> false, 200);
        tapAd(activity.get(), "Inters");
        PluginManager.getInstance().showVideo();
        idleUntil(() -> false, 200);
        tapAd(activity.get(), "Video");
        Log.i(TAG, "6 s later the closed ads have loaded again");
        // Moves the looper clock on by 6 s so that delayed reloads run without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        Log.i(TAG, "pause and resume: the inout ad pops; the game asks for an inters meanwhile; the player taps the inout ad");
        // Pausing and resuming sends onPause and onResume through ExampleActivity to the SDK.
        activity.pause().resume();
        idleUntil(() -> false, 300);
        PluginManager.getInstance().showInters();
        tapAd(activity.get(), "Inters");
        tapAd(activity.get(), "Inters"); // with -Dexample.ad=v2 the XML's ad plug-in pops its inout ad too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        Log.i(TAG, "exit: the virtual exit ad first, then the channel's exit");
        // The first exit call is answered by an ad; once it has been tapped, the second exit call
        // reaches the game callback.
        PluginManager.getInstance().exit(() -> Log.i(TAG, "onGameExit: the game shows its own exit"));
        idleUntil(() -> false, 200);
        tapAd(activity.get(), "Inters");
        PluginManager.getInstance().exit(() -> Log.i(TAG, "onGameExit: the game shows its own exit"));
        idleUntil(() -> false, 200);

        Log.i(TAG, "pause, stop, destroy");
        activity.pause().stop().destroy();
        server.stop();
        Log.i(TAG, "done");
    }

    /** The player taps the shown ad whose label names the type. */
    private static void tapAd(Activity activity, String instType) {
        // Ads are found by their label, such as "AD: Inters"; when no such view is on screen,
        // nothing is clicked and the run goes on.
        View ad = find(activity.getWindow().getDecorView(), "AD: " + instType);
        if (ad != null) {
            ad.performClick();
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares the text as characters, so a Spannable label matches as well as a
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth first in child order, so the first matching view in drawing order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, its clock going with real time, while the SDK's network answers arrive on other threads. */
    private static void idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // Times out on the real clock, so a condition that never holds still ends the wait after
        // millis.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass moves the looper clock on by 20 ms and then sleeps 20 ms, which keeps the
            // SDK's timers in step with real time while network threads answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A last idle runs anything that was posted just as the loop ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a server call's answer. */
    private class Answer<T> implements IApiListener<T> {
        private final String call;

        Answer(String call) {
            this.call = call;
        }

        @Override
        public void onSuccess(T data) {
            Log.i(TAG, call + " answered " + data);
            // Failures count too, so one failed call cannot stall the sequence until the timeout.
            results.incrementAndGet();
        }

        @Override
        public void onFailed(int code, String msg) {
            Log.i(TAG, call + " failed " + code + " " + msg);
            results.incrementAndGet();
        }
    }

    /** What a game hears from the SDK. */
    private class GameListener implements ISDKListener {
        @Override
        public void onInitResult(int code, String msg) {
        }

        @Override
        public void onResult(int code, String msg) {
            Log.i(TAG, "onResult " + code + " " + msg);
        }

        @Override
        public void onRedeemResult(String msg) {
        }

        @Override
        public void onLoginResult(int code, UserInfo userInfo) {
            Log.i(TAG, "onLoginResult " + code + (userInfo == null ? "" : " user " + userInfo.getUserID() + " " + userInfo.getSdkUserID()));
            // Login and visitor login both report here, and the counter waits in run rely on that.
            results.incrementAndGet();
        }

        @Override
        public void onSwitchAccount(UToken token) {
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onPayResult(int code, String msg) {
            Log.i(TAG, "onPayResult " + code + " " + msg);
            results.incrementAndGet();
        }
    }
}
