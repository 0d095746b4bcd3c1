/*
 * Shared helpers for the Robolectric tests. They reset SDK singletons by reflection, start one SDK
 * server for the run, count SDK log lines, and pump the main looper while waiting for background
 * answers. setAccessible lets the helpers write private fields directly. The server sits in a
 * static field and is started under the class lock, so all test classes in one sandbox share it.
 */
package com.lt.sdk.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lt.sdk.stubs.server.SdkServer;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test support: Robolectric keeps static state between the tests of one run, while it creates the
 * example Application (which starts the SDK) anew for each test, so every test class resets the
 * SDK's singletons after each test.
 */
public final class SdkTestSupport {
    public static final int SERVER_PORT = 18321;
    /**
     * The key the server built here checks request signatures against; ServerApiTest shows that a
     * server built with another key answers with a sign error.
     */
    public static final String APP_KEY = "example-app-key";
    private static SdkServer server;

    /**
     * Each class listed must declare its own static field named instance. Otherwise resetSdk
     * throws NoSuchFieldException, and a listed class that cannot be loaded makes Class.forName
     * throw.
     */
    private static final String[] SINGLETONS = {
            "com.lt.sdk.base.pub.SDKPlatform", "com.lt.sdk.base.pub.SDKAdPlatform",
            "com.lt.sdk.base.plugin.PluginManager", "com.lt.sdk.base.plugin.ad.AdManager",
            "com.lt.sdk.base.plugin.channel.ChannelManager", "com.lt.sdk.base.plugin.report.ReportManager",
            "com.lt.sdk.base.plugin.impute.ImputeManager", "com.lt.sdk.base.plugin.umg.UmengManager",
            "com.lt.sdk.base.plugin.stat.StatManager", "com.lt.sdk.base.plugin.other.OtherManager",
            "com.lt.sdk.base.control.AdControl", "com.lt.sdk.base.control.AdControlV2",
            "com.lt.sdk.base.server.ServerManager", "com.lt.sdk.base.common.utils.SDKDateUtils",
            "com.lt.sdk.base.privacy.PrivacyFloatHelper", "com.lt.sdk.base.control.ctrl.PrivacyCtrl",
            "com.lt.sdk.base.control.ctrl.AdSwitchCtrl", "com.lt.sdk.base.control.ctrl.BannerCtrl",
            "com.lt.sdk.base.control.ctrl.InoutCtrl", "com.lt.sdk.base.control.ctrl.IntersCtrl",
            "com.lt.sdk.base.control.ctrl.IntersMultipleCtrl", "com.lt.sdk.base.control.ctrl.JumpCtrl",
            "com.lt.sdk.base.control.ctrl.SpecialCtrl",
    };

    private SdkTestSupport() {
    }

    /** Forgets every singleton and the cached preferences, as a new process would. */
    public static void resetSdk() throws Exception {
        for (String name : SINGLETONS) {
            // Nulling the field makes the next getInstance build a fresh object, as in a new
            // process.
            setStatic(Class.forName(name), "instance", null);
        }
        // The preferences handle held in StoreUtils's sp field is dropped the same way.
        setStatic(com.lt.sdk.base.common.utils.StoreUtils.class, "sp", null);
    }

    public static void setStatic(Class<?> cls, String field, Object value) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, not inherited ones.
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static void setField(Object target, String field, Object value) throws Exception {
        // target.getClass() is the runtime class, so a field declared only on a superclass is not
        // found.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Starts the SDK server stand-in on the port of the example's developer config, once. */
    public static synchronized void startServer() {
        // The null check runs under the class lock, so this class starts the server at most once.
        if (server == null) {
            try {
                server = new SdkServer(SERVER_PORT, APP_KEY);
                server.start();
            } catch (IllegalStateException e) {
                // another Robolectric sandbox (other config) of this run has it running already
                if (!(e.getCause() instanceof java.net.BindException)) {
                    throw e;
                }
            }
        }
    }

    /** How many SDK log lines start so (the stand-in plug-ins log each call they get). */
    public static int logCount(String start) {
        int count = 0;
        // Only lines under the LTSDK tag count, and the match is by prefix, so a short start also
        // counts longer messages that begin with it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LTSDK")) {
            if (item.msg.startsWith(start)) {
                count++;
            }
        }
        return count;
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s of wall time. Each round drains the looper's queued tasks and sleeps
        // 20 ms so other threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs tasks posted just as the condition turned true, before the final
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
