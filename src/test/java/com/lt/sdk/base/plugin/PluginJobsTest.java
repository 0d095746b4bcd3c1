/*
 * Runs PluginManager's channel, visitor-login and report paths the way a game would after
 * ExampleActivity has started the SDK, with the server from SdkTestSupport answering. setUp starts
 * that server before building the activity and then registers GameListener, which appends each
 * login and pay callback to users and results. Because those answers arrive asynchronously, tests
 * wait on the lists with SdkTestSupport.idleUntil. Order state is read and changed straight
 * through OrderApi with the generic await helper, so the test can pay an order itself and then see
 * what queryAllNotCompleteOrder and consumeOrder do with it.
 */
package com.lt.sdk.base.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentCallbacks2;

import com.lt.sdk.base.SdkTestSupport;
import com.lt.sdk.base.api.IApiListener;
import com.lt.sdk.base.api.impl.OrderApi;
import com.lt.sdk.base.control.AdControl;
import com.lt.sdk.base.listener.ISDKListener;
import com.lt.sdk.base.model.PayParams;
import com.lt.sdk.base.model.UserExtraData;
import com.lt.sdk.base.model.UserInfo;
import com.lt.sdk.base.pub.SDKPlatform;
import com.lt.sdk.base.server.ServerManager;
import com.lt.sdk.base.verify.UToken;
import com.lt.sdk.example.ExampleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Channel, visitor login and reports, as a game calls them after ExampleActivity started the
 * SDK, with the channel, visitor and report stand-ins of the example's plug-in XML and the SDK server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    /**
     * Copy-on-write because callbacks may append while the test thread polls its size in
     * idleUntil.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Gets a null entry when login fails, as the visitor test shows.
     */
    private final List<UserInfo> users = new ArrayList<>();
    private final PluginManager plugins = PluginManager.getInstance();

    @Before
    public void setUp() {
        SdkTestSupport.startServer();
        // setup() drives create, start and resume, where the example host starts the SDK; the game
        // listener is added only after that.
        Robolectric.buildActivity(ExampleActivity.class).setup();
        SDKPlatform.getInstance().addSDKListener(new GameListener());
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void channelSignsInPaysUnpaidAndHandsOnOrdersDataAndExit() throws Exception {
        assertTrue(plugins.isSupportLogin());
        assertTrue(plugins.isSupportExit());
        plugins.login();
        // Login is answered through the server, not within plugins.login(), so the test waits for
        // the first result.
        SdkTestSupport.idleUntil(() -> results.size() == 1);
        assertEquals("login 70", results.get(0));
        UToken token = ServerManager.getInstance().getUToken();
        // The token the SDK got from the server must belong to the same user the game was told
        // about.
        assertEquals(token.getUserID(), users.get(0).getUserID());

        PayParams payParams = new PayParams();
        payParams.setCpOrderId("cp-7");
        payParams.setPrice(6);
        payParams.setProductId("gem_pack");
        plugins.pay(payParams);
        SdkTestSupport.idleUntil(() -> results.size() == 2);
        // The message carries the order ID after a fixed prefix, which the next line cuts off; if
        // the prefix differs, the assertion prints the whole result.
        assertTrue(results.get(1), results.get(1).startsWith("pay 91 unpaid: order "));
        String orderID = results.get(1).substring("pay 91 unpaid: order ".length());
        // The server's copy of the order belongs to the signed-in user and still has status 0, and
        // an unpaid order is not listed as not complete.
        JSONObject order = await(listener -> OrderApi.queryOrderInfoByOrderID(orderID, listener));
        assertEquals(token.getUserID() + "", order.getString("uid"));
        assertEquals(0, order.getInt("status"));
        assertEquals(0, notCompleteOrders().length());

        // The explicit type argument is needed because the implicit lambda gives await nothing to
        // infer T from; the Integer answer is dropped.
        PluginJobsTest.<Integer>await(listener -> OrderApi.sandboxConsumeOrder(orderID, listener)); // the test pays
        // Once paid but not consumed, the order is the one listed as not complete.
        assertEquals(orderID, notCompleteOrders().getJSONObject(0).getString("orderID"));
        plugins.consumeOrder(orderID);
        // The test waits until StubChannelPlugin logs the consume, after which the order is no
        // longer listed.
        SdkTestSupport.idleUntil(() -> SdkTestSupport.logCount("StubChannelPlugin order " + orderID + " consumed") == 1);
        assertEquals(0, notCompleteOrders().length());

        UserExtraData data = new UserExtraData();
        data.setDataType(3);
        data.setRoleID("role-7");
        plugins.submitExtraData(data);
        // Checked without idling, so submitExtraData reaches the plugin within the call, logged as
        // type and role.
        assertEquals(1, SdkTestSupport.logCount("StubChannelPlugin submitExtraData type:3;role:role-7"));
        plugins.invokeSpecialMethod("share");
        plugins.invokeSpecialMethod("login");
        // Of the two names, only login leaves a log line in StubChannelPlugin.
        assertEquals(0, SdkTestSupport.logCount("StubChannelPlugin invokeSpecialMethod share"));
        assertEquals(1, SdkTestSupport.logCount("StubChannelPlugin invokeSpecialMethod login"));

        AdControl.getInstance().triggerExitAdMark(); // the exit ad has shown: no virtual ad now
        // With the mark set, exit runs the game's callback within the call, so results.get(2) can
        // be read with no idling.
        plugins.exit(() -> results.add("game exit"));
        assertEquals("game exit", results.get(2));
    }

    @Test
    public void visitorSignsInAndAFailedServerLoginAnswers71() throws Exception {
        // A null login result gives code 71, a null UserInfo and no token.
        SDKPlatform.getInstance().onLoginResult(null);
        SdkTestSupport.idleUntil(() -> results.size() == 1);
        assertEquals("login 71", results.get(0));
        assertNull(users.get(0));
        assertNull(ServerManager.getInstance().getUToken());

        assertTrue(plugins.isSupportVisitorLogin());
        plugins.visitorLogin();
        SdkTestSupport.idleUntil(() -> results.size() == 2);
        assertEquals("login 80", results.get(1));
        // Visitor users are matched by SDK user ID rather than user ID.
        assertEquals(ServerManager.getInstance().getUToken().getSdkUserID(), users.get(1).getSdkUserID());
    }

    @Test
    public void reportsReachReportAndImputePluginsUntilTheAppTerminates() throws Exception {
        // Events enter both through SDKPlatform and through PluginManager, with JSONObject and Map
        // payloads; the log shows a map in its toString form, {item=sword}.
        SDKPlatform.getInstance().reportEvent(1, "level_up", new JSONObject().put("level", 2));
        plugins.reportEvent(2, "buy", Map.of("item", "sword"));
        plugins.setUserProperty(new JSONObject().put("vip", 1));
        plugins.setUserProperty(Map.of("country", "NZ"));
        Application app = RuntimeEnvironment.getApplication();
        // Each reportEvent line must appear twice and each setUserProperty line once; the two
        // memory callbacks are turned into type 10 events with their own payloads.
        app.onLowMemory();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(2, SdkTestSupport.logCount("StubReportPlugin reportEvent 1 level_up {\"level\":2}"));
        assertEquals(2, SdkTestSupport.logCount("StubReportPlugin reportEvent 2 buy {item=sword}"));
        assertEquals(1, SdkTestSupport.logCount("StubReportPlugin setUserProperty {\"vip\":1}"));
        assertEquals(1, SdkTestSupport.logCount("StubReportPlugin setUserProperty {country=NZ}"));
        assertEquals(2, SdkTestSupport.logCount("StubReportPlugin reportEvent 10 memory_low {\"key\":1}"));
        assertEquals(2, SdkTestSupport.logCount("StubReportPlugin reportEvent 10 memory_level {\"level\":10}"));

        app.onTerminate();
        // After onTerminate, reports are no longer forwarded, so this event leaves no log line.
        plugins.reportEvent(2, "after_terminate", Map.of());
        assertEquals(0, SdkTestSupport.logCount("StubReportPlugin reportEvent 2 after_terminate"));
    }

    private static JSONArray notCompleteOrders() throws Exception {
        // A one-element array lets the lambda hand its result out; a null cell means no answer
        // yet.
        JSONArray[] orders = new JSONArray[1];
        PluginManager.getInstance().queryAllNotCompleteOrder(result -> orders[0] = result);
        SdkTestSupport.idleUntil(() -> orders[0] != null);
        return orders[0];
    }

    /** The data of a server call's answer. */
    private static <T> T await(Consumer<IApiListener<T>> call) throws Exception {
        // Holds either the data or an AssertionError built from the failure, so one poll covers
        // both outcomes.
        List<Object> answer = new CopyOnWriteArrayList<>();
        call.accept(new IApiListener<T>() {
            @Override
            public void onSuccess(T data) {
                answer.add(data);
            }

            @Override
            public void onFailed(int code, String msg) {
                answer.add(new AssertionError(code + " " + msg));
            }
        });
        SdkTestSupport.idleUntil(() -> !answer.isEmpty());
        if (answer.get(0) instanceof AssertionError) {
            // A failed call is rethrown here, so its code and message become the test's failure.
            throw (AssertionError) answer.get(0);
        }
        @SuppressWarnings("unchecked")
        T data = (T) answer.get(0);
        return data;
    }

    /** What a game hears from the SDK. */
    private class GameListener implements ISDKListener {
        @Override
        public void onInitResult(int code, String msg) {
        }

        @Override
        public void onResult(int code, String msg) {
        }

        @Override
        public void onRedeemResult(String msg) {
        }

        @Override
        public void onLoginResult(int code, UserInfo userInfo) {
            // The UserInfo is added before the result line, so once results has reached size n,
            // users.get(n - 1) is already there, null included.
            users.add(userInfo);
            results.add("login " + code);
        }

        @Override
        public void onSwitchAccount(UToken token) {
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onPayResult(int code, String msg) {
            results.add("pay " + code + " " + msg);
        }
    }
}
