/*
 * Exercises the SDK's server API calls end to end over HTTP. Each call gets a Result that records
 * either the success data or the failure code and message and then releases a latch; await blocks
 * the test thread up to 10 s for it. setUp makes sure the shared server from SdkTestSupport is
 * running. tearDown stops any extra server a test started and resets the SDK singletons, so state
 * such as the stored token does not leak into the next test.
 */
package com.lt.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lt.sdk.base.SdkTestSupport;
import com.lt.sdk.base.api.impl.AdConfigApi;
import com.lt.sdk.base.api.impl.ArchiveApi;
import com.lt.sdk.base.api.impl.GiftApi;
import com.lt.sdk.base.api.impl.OrderApi;
import com.lt.sdk.base.api.impl.PrivacyFloatConfigApi;
import com.lt.sdk.base.api.impl.UserApi;
import com.lt.sdk.base.model.PayParams;
import com.lt.sdk.base.model.SDKParams;
import com.lt.sdk.base.pub.SDKPlatform;
import com.lt.sdk.base.server.ServerManager;
import com.lt.sdk.base.verify.UOrder;
import com.lt.sdk.base.verify.UToken;
import com.lt.sdk.stubs.server.SdkServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's server calls through the real HttpClient against the running SdkServer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    /**
     * A second SdkServer on a free port with another app key; only
     * apiRequestMapsServerCodesAndFailures starts it.
     */
    private SdkServer keyServer;
    /**
     * A plain JDK HttpServer started by answerWith. It stays null otherwise, so tearDown stops it
     * only when a test made one.
     */
    private HttpServer rawServer;
    /**
     * volatile because the test thread writes it and the HttpServer's handler thread reads it on
     * each request, so a change between requests is seen.
     */
    private volatile String rawBody;

    @Before
    public void setUp() {
        SdkTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        if (keyServer != null) {
            keyServer.stop();
        }
        if (rawServer != null) {
            rawServer.stop(0);
        }
        // Drops the token that login stored, along with every other singleton, so each test starts
        // without a session.
        SdkTestSupport.resetSdk();
    }

    @Test
    public void loginGivesTheServersTokenAndADataLessAnswerFailsWithTheExceptionCode() throws Exception {
        // Uses the shared server; all three token fields must be filled for the login to count.
        UToken token = login("channel-user-1");
        assertTrue(token.getUserID() > 0);
        assertTrue(token.getSdkUserID().length() > 0);
        assertTrue(token.getToken().length() > 0);

        // Replacing developInfo points the next login at the raw server. Its answer has code 0 but
        // no data field, which is expected to end in R_CODE_EXCEPTION.
        Map<String, String> config = new HashMap<>();
        config.put("U8SERVER_URL", answerWith("{\"code\":0,\"msg\":\"\"}"));
        SdkTestSupport.setField(ServerManager.getInstance(), "developInfo", new SDKParams(config));
        Result<UToken> result = new Result<>();
        UserApi.login("channel-user-1", "device", "", result);
        assertEquals(ApiRequest.R_CODE_EXCEPTION, result.await().code);
    }

    @Test
    public void createdOrderIsFoundByIdInCentsAndUnpaid() throws Exception {
        Result<UOrder> created = new Result<>();
        OrderApi.createOrder(payParams(), 42L, "device", created);
        UOrder order = created.await().data;
        assertEquals("gem_pack", order.getProductID());
        Result<UOrder> other = new Result<>();
        OrderApi.createOrder(payParams(), 42L, "device", other);
        String otherID = other.await().data.getOrderID();

        Result<JSONObject> info = new Result<>();
        OrderApi.queryOrderInfoByOrderID(order.getOrderID(), info);
        // The price goes in as 6 and comes back as the string "600", in cents.
        assertEquals("600", info.await().data.getString("price"));
        // A fresh order reports status 0; the paid test below sees 1 after sandboxConsumeOrder.
        assertEquals(0, info.data.getInt("status"));

        Result<JSONArray> infos = new Result<>();
        OrderApi.queryOrdersInfoByOrderIDs(new String[]{order.getOrderID(), otherID}, infos);
        // The batch answer follows the order of the requested IDs, so index 1 holds the second ID.
        assertEquals(otherID, infos.await().data.getJSONObject(1).getString("orderID"));

        Result<Integer> state = new Result<>();
        OrderApi.queryOrderState(order.getOrderID(), state);
        assertEquals(0, (int) state.await().data);
    }

    @Test
    public void paidOrderIsLostUntilConsumed() throws Exception {
        Result<UOrder> created = new Result<>();
        OrderApi.createOrder(payParams(), 42L, "device", created);
        String orderID = created.await().data.getOrderID();
        // An unpaid order is not in the lost list.
        assertFalse(lostOrders().contains(orderID));

        Result<Integer> paid = new Result<>();
        // Marks the order paid on the server; a 0 answer means accepted, and the state then reads
        // 1.
        OrderApi.sandboxConsumeOrder(orderID, paid);
        assertEquals(0, (int) paid.await().data);
        Result<Integer> state = new Result<>();
        OrderApi.queryOrderState(orderID, state);
        assertEquals(1, (int) state.await().data);
        // A paid order that has not been consumed is what the lost-order query returns.
        assertTrue(lostOrders().contains(orderID));

        Result<Integer> consumed = new Result<>();
        // Consuming takes the order off the list, so a paid order is listed only between payment
        // and consumption.
        OrderApi.consumeOrder(orderID, consumed);
        assertEquals(0, (int) consumed.await().data);
        assertFalse(lostOrders().contains(orderID));
    }

    @Test
    public void storeVerificationsAnswerUnpaid() throws Exception {
        Result<JSONObject> huawei = new Result<>();
        // No login comes before the first verification, while the second follows one; both expect
        // R_CODE_FAIL with a message starting "unpaid".
        OrderApi.huaweiPayVerify("{\"productId\":\"gem_pack\"}", "store-sign", huawei);
        assertEquals(ApiRequest.R_CODE_FAIL, huawei.await().code);
        assertTrue(huawei.msg, huawei.msg.startsWith("unpaid"));

        login("channel-user-1");
        Result<JSONObject> honor = new Result<>();
        OrderApi.honorPayVerify("1001", "purchase-token", honor);
        assertEquals(ApiRequest.R_CODE_FAIL, honor.await().code);
        assertTrue(honor.msg, honor.msg.startsWith("unpaid"));
    }

    @Test
    public void archiveNeedsLoginAndGivesBackWhatWasSet() throws Exception {
        Result<JSONObject> early = new Result<>();
        ArchiveApi.setArchive("level=3", 5, early);
        // A count of 0 right after the call shows the listener was called before setArchive
        // returned, with R_CODE_EXCEPTION because no token is stored yet.
        assertEquals(0, early.done.getCount());
        assertEquals(ApiRequest.R_CODE_EXCEPTION, early.code);
        Result<JSONObject> earlyGet = new Result<>();
        ArchiveApi.getArchive(earlyGet);
        assertEquals(0, earlyGet.done.getCount());
        assertEquals(ApiRequest.R_CODE_EXCEPTION, earlyGet.code);

        login("channel-user-2");
        Result<JSONObject> set = new Result<>();
        ArchiveApi.setArchive("level=3", 5, set);
        // A successful set leaves code at its initial -1, so -1 here only proves that onFailed was
        // not called.
        assertEquals(-1, set.await().code);
        Result<JSONObject> get = new Result<>();
        ArchiveApi.getArchive(get);
        assertEquals("level=3", get.await().data.getString("archive"));
        // The version given to setArchive, 5, comes back together with the archive text.
        assertEquals(5, get.data.getLong("version"));
    }

    @Test
    public void giftCodeWorksOnce() throws Exception {
        login("channel-user-3");
        Result<JSONObject> first = new Result<>();
        // The code works the first time for this user; the same user's second try fails.
        GiftApi.exchangeGift("WELCOME100", first);
        assertEquals("Welcome pack", first.await().data.getString("giftName"));
        Result<JSONObject> again = new Result<>();
        GiftApi.exchangeGift("WELCOME100", again);
        assertEquals(ApiRequest.R_CODE_FAIL, again.await().code);
    }

    @Test
    public void adAndPrivacyConfigsAreTheServersObjects() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init runs before the config calls, which also starts the plug-ins and the privacy float.
        SDKPlatform.getInstance().init(activity);
        Result<JSONObject> ad = new Result<>();
        AdConfigApi.queryAdConfig(0, false, "", "", ad);
        // In the shared server's answer, adSwitch.banner is true and inout.screenRate is 100.
        assertTrue(ad.await().data.getJSONObject("adSwitch").getBoolean("banner"));
        assertEquals(100, ad.data.getJSONObject("inout").getInt("screenRate"));

        Result<JSONObject> privacy = new Result<>();
        PrivacyFloatConfigApi.queryPrivacyFloatConfig(privacy);
        assertEquals("ON", privacy.await().data.getString("switchStatus"));
        assertEquals("https://example.com/agreement", privacy.data.getString("userAgreementUrl"));
    }

    @Test
    public void apiRequestMapsServerCodesAndFailures() throws Exception {
        int keyPort;
        // Binding port 0 and closing the socket picks a free port for the second server, which
        // leaves it briefly unbound in between.
        try (ServerSocket socket = new ServerSocket(0)) {
            keyPort = socket.getLocalPort();
        }
        keyServer = new SdkServer(keyPort, "another-app-key");
        keyServer.start();
        // The request is signed with the shared key, so the server built with another key refuses
        // it with "sign error" and R_CODE_FAIL.
        Result<JSONObject> wrongKey = request("http://127.0.0.1:" + keyPort + "/inner/user/login");
        assertEquals(ApiRequest.R_CODE_FAIL, wrongKey.code);
        assertEquals("sign error", wrongKey.msg);

        // The same raw server keeps running while rawBody is swapped between requests, and each
        // request reads the current body.
        String url = answerWith("{\"code\":0,\"msg\":\"\",\"data\":{\"a\":1}}");
        // On success the whole response object is passed on, so the payload sits under its data
        // key.
        assertEquals(1, request(url).data.getJSONObject("data").getInt("a"));
        rawBody = "{\"code\":2,\"msg\":\"token expired\"}";
        // Server code 2 maps to R_CODE_TOKEN_INVALID, -1 maps to R_CODE_FAIL, and a body that is
        // not JSON maps to R_CODE_RESPONSE_ERROR.
        assertEquals(ApiRequest.R_CODE_TOKEN_INVALID, request(url).code);
        rawBody = "{\"code\":-1,\"msg\":\"server exception\"}";
        assertEquals(ApiRequest.R_CODE_FAIL, request(url).code);
        rawBody = "<html>bad gateway</html>";
        assertEquals(ApiRequest.R_CODE_RESPONSE_ERROR, request(url).code);
        // With the server stopped the connection fails, giving R_CODE_NETWORK_ERROR. rawServer is
        // nulled so tearDown does not stop it a second time.
        rawServer.stop(0);
        rawServer = null;
        assertEquals(ApiRequest.R_CODE_NETWORK_ERROR, request(url).code);
    }

    private Result<JSONObject> request(String url) throws InterruptedException {
        Result<JSONObject> result = new Result<>();
        // Goes through the generic ApiRequest with no parameters, bypassing the typed API classes,
        // and waits for its answer.
        new ApiRequest.Builder(url).build().execute(result);
        return result.await();
    }

    private UToken login(String extension) throws InterruptedException {
        Result<UToken> result = new Result<>();
        UserApi.login(extension, "device", "", result);
        // The token is stored the way SDKPlatform.serverLogin stores it, so later calls that need
        // a session have one.
        ServerManager.getInstance().setUToken(result.await().data);
        return result.data;
    }

    private String lostOrders() throws Exception {
        Result<JSONArray> lost = new Result<>();
        // Lost orders are requested with "42" as a string, the same value createOrder got as 42L.
        // Callers search the array's text form for an order ID.
        OrderApi.queryOrderLost("42", lost);
        return lost.await().data.toString();
    }

    private static PayParams payParams() {
        // Only price, product ID and name are set; the other PayParams fields keep their defaults.
        PayParams params = new PayParams();
        params.setPrice(6);
        params.setProductId("gem_pack");
        params.setProductName("Gems");
        return params;
    }

    /** A server that answers every call with rawBody; gives its URL. */
    private String answerWith(String body) throws Exception {
        rawBody = body;
        // Port 0 lets the system choose a free port, which getAddress reads back to build the URL.
        rawServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rawServer.createContext("/", exchange -> {
            // The body is read at request time, so later writes to rawBody change the next answer.
            byte[] out = rawBody.getBytes(StandardCharsets.UTF_8);
            // Always a 200 with the exact byte length, so any code the client sees comes only from
            // the JSON or from its failure to parse.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        rawServer.start();
        return "http://127.0.0.1:" + rawServer.getAddress().getPort();
    }

    /** One call's answer: data on success, else the failure code (-1 while none) and message. */
    private static class Result<T> implements IApiListener<T>, IResponseCallback {
        /**
         * Counted down once by either callback; await waits on it.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T data;
        int code = -1;
        String msg;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done.countDown();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(JSONObject response) {
            onSuccess((T) response);
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
            this.msg = msg;
            done.countDown();
        }

        Result<T> await() throws InterruptedException {
            // A missing answer fails the test with "no answer in time" instead of hanging. The
            // fields are read after the latch opens, which makes the callback thread's writes
            // visible.
            assertTrue("no answer in time", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }
}
