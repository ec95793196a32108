// Stand-in for the game SDK's sign-in and billing server and its pay page (not the real service):
// a plain in-memory server that lets the app's own code run here. Settings: stubs/server/settings.json.
package com.cylanex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {
    private static final Gson GSON = new Gson();
    private static final File DIR = new File("stubs/server");

    private final JsonObject settings;
    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<String, Account>();  // uid -> account
    private final Map<String, String> devices = new HashMap<String, String>();     // device -> current uid
    private final Map<String, String> tokens = new HashMap<String, String>();      // token -> uid
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private int nextId = 10000;

    private static class Account {
        String uid;
        BigDecimal balance;
        BigDecimal welfare;
        int status;
        List<JsonObject> coupons = new ArrayList<JsonObject>();
        Map<String, String> role;
    }

    private static class Order {
        String number;
        String uid;
        boolean settled;  // its deductions were taken
    }

    private StubServer(JsonObject settings, int port) throws IOException {
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(settings(), port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        JsonObject settings = settings();
        StubServer stub = new StubServer(settings, settings.get("port").getAsInt());
        System.out.println("[stub] SDK stand-in server on http://localhost:" + stub.getPort() + "/");
    }

    private static JsonObject settings() throws IOException {
        FileReader reader = new FileReader(new File(DIR, "settings.json"));
        try {
            return GSON.fromJson(reader, JsonObject.class);
        } finally {
            reader.close();
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setAntiAddiction(String uid, int status) {
        accounts.get(uid).status = status;
    }

    /** Moves the device to a new sub-account; returns its uid. */
    public synchronized String switchAccount(String deviceId) {
        String uid = newAccount();
        devices.put(deviceId, uid);
        return uid;
    }

    public synchronized void endToken(String token) {
        tokens.remove(token);
    }

    private String newAccount() {
        Account account = new Account();
        account.uid = String.valueOf(++nextId);
        account.balance = new BigDecimal(settings.get("balance").getAsString());
        account.welfare = new BigDecimal(settings.get("welfare").getAsString());
        for (JsonElement coupon : settings.getAsJsonArray("coupons")) {
            JsonObject copy = coupon.getAsJsonObject().deepCopy();
            copy.addProperty("id", ++nextId);
            account.coupons.add(copy);
        }
        accounts.put(account.uid, account);
        return account.uid;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
        p.putAll(form(new String(read(exchange.getRequestBody()), "UTF-8")));
        if (path.equals("icon.png")) {
            send(exchange, "image/png", Files.readAllBytes(new File(DIR, "icon.png").toPath()));
        } else if (path.startsWith("pay/")) {
            // Unlike a real pay page, this one only shows the order number and reports no payment
            // result back to the server.
            send(exchange, "text/html; charset=utf-8", ("<html><body><h3>SDK 支付替身页</h3><p>订单 " + path.substring(4)
                    + "：这是本机替身服务器的支付页，不会确认任何支付。</p></body></html>").getBytes("UTF-8"));
        } else {
            Object answer;
            synchronized (this) {
                answer = answer(path, p);
            }
            send(exchange, "application/json; charset=utf-8", GSON.toJson(answer).getBytes("UTF-8"));
        }
    }

    private Object answer(String path, Map<String, String> p) {
        if (path.equals("login")) {
            return login(p);
        }
        if (path.equals("admin/antiAddiction")) {
            setAntiAddiction(p.get("uid"), Integer.parseInt(p.get("status")));
            return body(200, "ok", null);
        }
        if (path.equals("admin/switchAccount")) {
            return body(200, "ok", switchAccount(p.get("device_id")));
        }
        if (path.equals("admin/endToken")) {
            endToken(p.get("token"));
            return body(200, "ok", null);
        }
        String uid = tokens.get(p.get("token"));
        if (uid == null) {
            return body(1001, "登录已失效，请重新登录", null);
        }
        Account account = accounts.get(uid);
        if (path.equals("heartbeat")) {
            String current = devices.get(p.get("device_id"));
            return body(200, "ok", map("uid", current != null ? current : uid, "status", account.status));
        }
        if (path.equals("uploadRole")) {
            p.remove("token");
            account.role = p;
            return body(200, "ok", null);
        }
        if (path.equals("getPayList")) {
            return body(200, "ok", map("pay_list", settings.get("pay_list"), "pay_list_extend", settings.get("pay_list_extend")));
        }
        if (path.equals("createAdvancePaymentOrder")) {
            Order order = new Order();
            order.uid = uid;
            order.number = "YC" + System.currentTimeMillis() + (++nextId);
            orders.put(order.number, order);
            return body(200, "ok", map("order_number", order.number, "game_icon", "http://localhost:" + getPort() + "/icon.png",
                    "money", account.balance.setScale(2).toPlainString(), "welfare", account.welfare.stripTrailingZeros().toPlainString(),
                    "welfare_exchange", settings.get("welfare_exchange").getAsString(),
                    "money_pay_event_value", settings.get("activity_scale").getAsString(),
                    "app_discount", map("value", settings.get("discount").getAsString()),
                    "pay_list", settings.get("pay_list"), "pay_list_extend", settings.get("pay_list_extend")));
        }
        if (path.equals("getAvailableCouponList")) {
            return body(200, "ok", coupons(account, new BigDecimal(p.get("orderamount"))));
        }
        if (path.equals("payOrderNew")) {
            return pay(account, orders.get(p.get("ordernumber")), GSON.fromJson(p.get("payList"), JsonArray.class));
        }
        return body(404, "未知地址：" + path, null);
    }

    private Object login(Map<String, String> p) {
        if (!settings.get("game_id").getAsString().equals(p.get("game_id"))
                || !settings.get("access_key").getAsString().equals(p.get("access_key"))) {
            return body(403, "游戏ID或开放密钥错误", null);
        }
        String device = p.get("device_id");
        if (!devices.containsKey(device)) {
            devices.put(device, newAccount());
        }
        String uid = devices.get(device);
        if (accounts.get(uid).status >= 2) {
            return body(403, "防沉迷限制，暂时无法登录", null);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        System.out.println("[stub] sign-in uid=" + uid + " device_id=" + device + " token=" + token);
        return body(200, "ok", map("uid", uid, "token", token, "username", "yc" + uid));
    }

    private Object coupons(Account account, BigDecimal amount) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonObject largest = null;
        for (JsonObject coupon : account.coupons) {
            if (!coupon.has("used") && new BigDecimal(coupon.get("start_fee").getAsString()).compareTo(amount) <= 0) {
                JsonObject item = coupon.deepCopy();
                item.addProperty("selected", false);
                list.add(item);
                if (largest == null || item.get("amount").getAsBigDecimal().compareTo(largest.get("amount").getAsBigDecimal()) > 0) {
                    largest = item;
                }
            }
        }
        if (largest != null) {
            largest.addProperty("selected", true);
        }
        return map("count", list.size(), "list", list);
    }

    private Object pay(Account account, Order order, JsonArray payList) {
        if (order == null || !order.uid.equals(account.uid)) {
            return body(404, "订单不存在", null);
        }
        BigDecimal balance = BigDecimal.ZERO;
        BigDecimal welfare = BigDecimal.ZERO;
        BigDecimal third = BigDecimal.ZERO;
        JsonObject coupon = null;
        boolean couponMissing = false;
        for (JsonElement element : payList) {
            JsonObject entry = element.getAsJsonObject();
            String code = entry.get("code").getAsString();
            String amount = entry.get("amount").getAsString();
            if (code.equals("balance")) {
                balance = balance.add(new BigDecimal(amount));
            } else if (code.equals("welfare")) {
                welfare = welfare.add(new BigDecimal(amount).multiply(settings.get("welfare_exchange").getAsBigDecimal()));
            } else if (code.equals("wechat") || code.equals("alipay")) {
                // WeChat and Alipay amounts are only added up here to decide whether a pay URL is
                // returned. Nothing is charged for them, unlike a live payment service, and the
                // order is marked settled before that URL is ever opened.
                third = third.add(new BigDecimal(amount));
            } else if (code.equals("coupon")) {
                coupon = findCoupon(account, entry.get("id").getAsString());
                couponMissing = coupon == null;
            }
        }
        if (order.settled || couponMissing || balance.compareTo(account.balance) > 0 || welfare.compareTo(account.welfare) > 0) {
            return body(408, "订单信息已变更，请重新确认", null);
        }
        account.balance = account.balance.subtract(balance);
        account.welfare = account.welfare.subtract(welfare);
        if (coupon != null) {
            coupon.addProperty("used", true);
        }
        order.settled = true;
        List<Object> urls = new ArrayList<Object>();
        if (third.signum() > 0) {
            urls.add(map("pay_url", "http://localhost:" + getPort() + "/pay/" + order.number));
        }
        return body(200, "ok", urls);
    }

    private static JsonObject findCoupon(Account account, String id) {
        for (JsonObject coupon : account.coupons) {
            if (coupon.get("id").getAsString().equals(id) && !coupon.has("used")) {
                return coupon;
            }
        }
        return null;
    }

    private static Map<String, Object> body(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
