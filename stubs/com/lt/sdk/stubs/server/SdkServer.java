// Stand-in for the SDK's own game server, which cannot be had here: a plain in-memory HTTP server on 127.0.0.1.
package com.lt.sdk.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Answers the SDK's signed form POSTs as {"code":0,"msg":"","data":...}, or code 1 with a message on a
 * failure. Users, orders, archives and used gift codes are kept in memory; gift codes, the ad config and
 * the privacy config come from sdk_server_data.json. The store's verification always answers unpaid:
 * an order is paid only by /inner/order/sandbox_payment.
 */
public class SdkServer {
    private static final int UNPAID = 0;
    private static final int PAID = 1;
    private static final int CONSUMED = 2;

    private final String appKey;
    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, String> archives = new HashMap<>();
    private final Set<String> usedGiftCodes = new HashSet<>();
    private long nextId = 1000;

    public SdkServer(int port, String appKey) {
        this.appKey = appKey;
        try (InputStream in = SdkServer.class.getResourceAsStream("/sdk_server_data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("SDK server stand-in could not start", e);
        }
        server.createContext("/", this::handle);
    }

    /** Starts a server on the port of the developer config's U8SERVER_URL. */
    public static SdkServer start(String serverUrl, String appKey) {
        SdkServer sdkServer = new SdkServer(URI.create(serverUrl).getPort(), appKey);
        sdkServer.start();
        return sdkServer;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // The archive upload carries its signed values in the query and the archive as the body.
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        boolean upload = path.equals("/inner/user/archive/upload");
        if (!upload) {
            params.putAll(parse(body));
        }
        JSONObject answer;
        try {
            answer = signOk(path, params) ? route(path, params, body) : fail("sign error");
        } catch (JSONException e) {
            answer = fail("bad request: " + e.getMessage());
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        }
        exchange.close();
    }

    /** md5 of k=v joined by &, app key appended; the store calls sign their own fixed list of keys. */
    private boolean signOk(String path, Map<String, String> params) {
        List<String> keys;
        if (path.equals("/partner/pay/huawei/callback")) {
            keys = Arrays.asList("appID", "purchaseData", "purchaseSign");
        } else if (path.equals("/partner/pay/rongyao/callback")) {
            keys = Arrays.asList("appID", "orderID", "purchaseToken", "uid");
        } else {
            keys = new ArrayList<>(new TreeSet<>(params.keySet()));
            keys.remove("sign");
        }
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(sb.length() > 0 ? "&" : "").append(key).append('=').append(params.getOrDefault(key, ""));
        }
        return md5(sb.append(appKey).toString()).equals(params.get("sign"));
    }

    private JSONObject route(String path, Map<String, String> p, String body) throws JSONException {
        switch (path) {
            case "/inner/user/login":
                return login(p.get("extension"));
            case "/inner/order/create":
                return createOrder(p);
            case "/inner/order/order_info":
                return orders.containsKey(p.get("orderID")) ? ok(orders.get(p.get("orderID"))) : fail("no such order");
            case "/inner/order/orders_info": {
                JSONArray list = new JSONArray();
                for (String orderID : p.getOrDefault("orderIDs", "").split(",")) {
                    if (orders.containsKey(orderID)) {
                        list.put(orders.get(orderID));
                    }
                }
                return ok(list);
            }
            case "/inner/order/query": {
                JSONObject order = orders.get(p.get("orderID"));
                return order == null ? fail("no such order")
                        : ok(new JSONObject().put("orderID", p.get("orderID")).put("status", order.getInt("status")));
            }
            case "/inner/order/not_consume_list": {
                JSONArray list = new JSONArray();
                for (JSONObject order : orders.values()) {
                    if (order.getInt("status") == PAID && order.optString("uid").equals(p.get("uid"))) {
                        list.put(order);
                    }
                }
                return ok(list);
            }
            case "/inner/order/consume":
                return changeStatus(p.get("orderID"), PAID, CONSUMED);
            case "/inner/order/sandbox_payment":
                return changeStatus(p.get("orderID"), UNPAID, PAID);
            case "/partner/pay/huawei/callback":
            case "/partner/pay/rongyao/callback":
                return fail("unpaid: the store has no payment for this purchase");
            case "/inner/user/archive/upload":
                new JSONObject(body); // only a JSON object is kept
                archives.put(p.get("uid") + "/" + p.get("playerId"), body);
                return ok(null);
            case "/inner/user/archive/fetch": {
                String archive = archives.get(p.get("uid") + "/" + p.get("playerId"));
                return archive == null ? fail("no archive") : ok(new JSONObject(archive));
            }
            case "/inner/user/online/get_gift_cdkey":
                return exchangeGift(p.get("cdKey"));
            case "/inner/ad/config":
                return ok(data.getJSONObject("adConfig"));
            case "/inner/privacy_policy_popup/config":
                return ok(data.getJSONObject("privacyConfig"));
            default:
                return null;
        }
    }

    /** One user per extension; each login gives a new token. */
    private JSONObject login(String extension) throws JSONException {
        if (extension == null) {
            return fail("no extension");
        }
        JSONObject user = users.get(extension);
        if (user == null) {
            long userID = nextId++;
            user = new JSONObject().put("userID", userID).put("sdkUserID", "player" + userID);
            users.put(extension, user);
        }
        return ok(user.put("token", UUID.randomUUID().toString()));
    }

    private JSONObject createOrder(Map<String, String> p) throws JSONException {
        String orderID = String.valueOf(nextId++);
        JSONObject order = new JSONObject(p);
        order.remove("sign");
        orders.put(orderID, order.put("orderID", orderID).put("status", UNPAID));
        // No channel stands behind this server, so there is no channel extension to hand back.
        return ok(new JSONObject().put("orderID", orderID).put("extension", "").put("productID", order.optString("productID")));
    }

    private JSONObject changeStatus(String orderID, int from, int to) throws JSONException {
        JSONObject order = orders.get(orderID);
        if (order == null || order.getInt("status") != from) {
            return fail("order " + orderID + " is not in status " + from);
        }
        order.put("status", to);
        return ok(null);
    }

    private JSONObject exchangeGift(String code) throws JSONException {
        JSONObject gifts = data.getJSONObject("giftCodes");
        if (code == null || !gifts.has(code)) {
            return fail("unknown gift code");
        }
        if (!usedGiftCodes.add(code)) {
            return fail("gift code already used");
        }
        return ok(gifts.getJSONObject(code));
    }

    private static JSONObject ok(Object payload) throws JSONException {
        JSONObject answer = new JSONObject().put("code", 0).put("msg", "");
        return payload == null ? answer : answer.put("data", payload);
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("code", 1).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static String md5(String src) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
