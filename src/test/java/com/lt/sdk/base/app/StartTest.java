/*
 * Checks, under Robolectric, that the SDK start sets up logging, server config and plugins, tracks
 * the current activity, and passes lifecycle calls on to listeners and plugins. Each test reads
 * its evidence from SDK singletons or from log lines counted by SdkTestSupport.logCount. Because
 * that state is shared, tearDown resets the SDK after every test. The withPluginXml helper builds
 * a context whose assets hold a chosen plugin XML, so a fresh PluginManager can be loaded without
 * the app's own config.
 */
package com.lt.sdk.base.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;

import com.lt.sdk.base.SdkTestSupport;
import com.lt.sdk.base.common.utils.SDKDateUtils;
import com.lt.sdk.base.control.AdControl;
import com.lt.sdk.base.listener.IActivityListener;
import com.lt.sdk.base.plugin.PluginManager;
import com.lt.sdk.base.pub.SDKPlatform;
import com.lt.sdk.base.server.ServerManager;
import com.lt.sdk.example.ExampleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Start, init and lifecycle, as ExampleApplication and ExampleActivity run them. Robolectric
 * creates ExampleApplication (the start) before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        // The SDK objects are reached through getInstance and outlive a test, so without this
        // reset counts such as the launch total would carry into the next test.
        SdkTestSupport.resetSdk();
    }

    @Test
    public void applicationStartsLoggingConfigPluginsAndActivityTracking() {
        // One attachBaseContext log shows the application start ran exactly once before the test
        // body.
        assertEquals(1, SdkTestSupport.logCount("attachBaseContext"));
        // The URL, id and key must equal what the start reads into ServerManager; APP_KEY comes
        // from SdkTestSupport so both sides use the same value.
        assertEquals("http://127.0.0.1:18321", ServerManager.getInstance().getBaseServerURL());
        assertEquals(1001, ServerManager.getInstance().getAppID());
        assertEquals(SdkTestSupport.APP_KEY, ServerManager.getInstance().getAppKey());
        assertEquals(1, SdkTestSupport.logCount("StubChannelPlugin onAppCreate"));
        // The report stub logs four onAppCreate lines against one each for the channel and visitor
        // stubs; the lifecycle test below relies on the same four-to-one ratio.
        assertEquals(4, SdkTestSupport.logCount("StubReportPlugin onAppCreate"));
        assertEquals(1, SdkTestSupport.logCount("StubVisitorPlugin onAppCreate"));

        // setup() drives create, start and resume, after which this activity must be the one
        // SDKPlatform reports as current.
        ActivityController<ExampleActivity> first = Robolectric.buildActivity(ExampleActivity.class).setup();
        assertSame(first.get(), SDKPlatform.getInstance().getCurrentActivity());
        // The first activity is stopped before the second starts, so its stop message falls
        // between the two start messages.
        first.pause().stop();
        ActivityController<ExampleActivity> second = Robolectric.buildActivity(ExampleActivity.class).setup();
        assertSame(second.get(), SDKPlatform.getInstance().getCurrentActivity());
        List<Integer> amounts = new ArrayList<>();
        // Each onActivityStarted or onActivityStopped message ends in a count after its last
        // colon, and only those digits are parsed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LTSDK")) {
            if (item.msg.startsWith("onActivityStarted") || item.msg.startsWith("onActivityStopped")) {
                amounts.add(Integer.parseInt(item.msg.substring(item.msg.lastIndexOf(':') + 1)));
            }
        }
        int before = amounts.get(0);
        // The three messages come from first start, first stop and second start, in that order,
        // and must read before, before + 1, before; for example 0, 1, 0.
        assertEquals(List.of(before, before + 1, before), amounts);
    }

    @Test
    public void missingPluginClassIsKeptButSkippedAndMissingXmlLoadsNothing() throws Exception {
        // initAllPlugin needs an activity, and the log is cleared after setup so that only this
        // manager's plugins are counted.
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ShadowLog.clear();
        PluginManager plugins = new PluginManager();
        // The XML lists an unknown class and then the stub channel twice, which covers a failing
        // entry and a duplicate.
        plugins.loadPlugins(withPluginXml("<plugins>"
                + "<plugin name=\"com.lt.sdk.NoSuchPlugin\" type=\"channel\"/>"
                + "<plugin name=\"com.lt.sdk.stubs.channel.StubChannelPlugin\" type=\"channel\"/>"
                + "<plugin name=\"com.lt.sdk.stubs.channel.StubChannelPlugin\" type=\"channel\"/></plugins>"));
        // Both stub entries are created despite the duplicate, and the unknown class adds no
        // onAppCreate line.
        assertEquals(2, SdkTestSupport.logCount("StubChannelPlugin onAppCreate"));
        plugins.initAllPlugin(activity);
        // The unknown class gives exactly one failure log and does not stop the entries after it.
        assertEquals(1, SdkTestSupport.logCount("plugin instance failed.com.lt.sdk.NoSuchPlugin"));
        assertEquals("the first channel that loaded is the only one used", 1, SdkTestSupport.logCount("StubChannelPlugin init"));
        plugins.onResume();
        // onResume reaches both loaded channel stubs even though only one was initialised.
        assertEquals(2, SdkTestSupport.logCount("StubChannelPlugin onResume"));

        PluginManager none = new PluginManager();
        // With null the assets hold no config file, so this manager loads nothing and its onResume
        // leaves the count at 2.
        none.loadPlugins(withPluginXml(null));
        none.onResume();
        assertEquals(2, SdkTestSupport.logCount("StubChannelPlugin onResume"));
    }

    @Test
    public void initCountsTheLaunchHandsPluginsToManagersAndFetchesAdConfig() throws Exception {
        // The server is started before the activity so that the ad config request made during init
        // has something to answer.
        SdkTestSupport.startServer();
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        assertSame(activity, SDKPlatform.getInstance().getMainActivity());
        // A count of 1 depends on the reset between tests, since the launch counter is stored.
        assertEquals(1, SDKDateUtils.getInstance().getTotalIntoAppTimes());
        // Init logs one begin line per plugin type, and each type in this list must appear exactly
        // once.
        for (String type : new String[]{"channel", "ad", "report", "impute", "umg", "stat", "other"}) {
            assertEquals(type, 1, SdkTestSupport.logCount("begin to init plugin type:" + type + ";"));
        }
        assertTrue(PluginManager.getInstance().isSupportLogin());
        assertTrue(PluginManager.getInstance().isSupportVisitorLogin());
        // The ad config arrives later, so the test waits with SdkTestSupport.idleUntil until the
        // complete flag turns true rather than asserting it at once.
        SdkTestSupport.idleUntil(() -> AdControl.getInstance().isReqAdParamsComplete());
    }

    @Test
    public void lifecycleReachesActivityListenersAndEveryPlugin() {
        ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).setup();
        List<String> calls = new ArrayList<>();
        // The listener is added after setup, so it sees none of the first create, start or resume,
        // and it records each call name in order.
        SDKPlatform.getInstance().addActivityListener(new IActivityListener() {
            @Override
            public void onCreate() {
                calls.add("onCreate");
            }

            @Override
            public void onRestart() {
                calls.add("onRestart");
            }

            @Override
            public void onStart() {
                calls.add("onStart");
            }

            @Override
            public void onPause() {
                calls.add("onPause");
            }

            @Override
            public void onResume() {
                calls.add("onResume");
            }

            @Override
            public void onStop() {
                calls.add("onStop");
            }

            @Override
            public void onDestroy() {
                calls.add("onDestroy");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.add("onActivityResult");
            }
        });
        // Cleared so that the plugin counts below cover only the calls made after this point.
        ShadowLog.clear();
        // Robolectric's restart drives onRestart followed by onStart, which is why both appear in
        // the expected list.
        activity.pause().stop().restart().resume();
        // The result is sent straight to SDKPlatform; RESULT_OK is -1, the value seen in the
        // visitor stub's log below.
        SDKPlatform.getInstance().onActivityResult(7, Activity.RESULT_OK, null);
        activity.pause().stop().destroy();

        List<String> expected = List.of("onPause", "onStop", "onRestart", "onStart", "onResume",
                "onActivityResult", "onPause", "onStop", "onDestroy");
        // onCreate is absent because the listener was registered after the activity was created.
        assertEquals(expected, calls);
        // Each of these calls happened once after the clear; the report stub logs four lines per
        // call, matching its four onAppCreate lines.
        for (String call : new String[]{"onRestart", "onStart", "onResume", "onDestroy"}) {
            assertEquals(call, 1, SdkTestSupport.logCount("StubChannelPlugin " + call));
            assertEquals(call, 4, SdkTestSupport.logCount("StubReportPlugin " + call));
            assertEquals(call, 1, SdkTestSupport.logCount("StubVisitorPlugin " + call));
        }
        // onPause ran twice, once in each pause() chain, so it is checked outside the loop with a
        // count of 2.
        assertEquals(2, SdkTestSupport.logCount("StubVisitorPlugin onPause"));
        // The message carries the request code 7 and the result code -1.
        assertEquals(1, SdkTestSupport.logCount("StubVisitorPlugin onActivityResult 7 -1"));
    }

    /** A context whose assets hold only the plug-in XML given, or nothing. */
    private static Context withPluginXml(String xml) throws Exception {
        // An asset manager with no paths; if xml is null it stays empty, so no plugin config can
        // be found.
        AssetManager assets = new AssetManager();
        if (xml != null) {
            // The XML is written into a temporary zip at assets/lt_plugin_config.xml, which the
            // asset manager then serves as lt_plugin_config.xml.
            File apk = File.createTempFile("plugins", ".apk");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry("assets/lt_plugin_config.xml"));
                zip.write(xml.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            assets.addAssetPath(apk.getPath());
        }
        // Only getAssets is overridden; every other call goes to the running application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
