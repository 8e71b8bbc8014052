/*
 * Replacement for the app's own server, which can't be had here: the form posts of RequestApi
 * (getConfigPro, createOrder, getPayList, addUser, updateUser) on JDK's HttpServer, answered in
 * JSON with Gson, data kept in memory, listening on 127.0.0.1. On the real service a payment
 * provider tells the server that an order is paid; here only a test's own call to markPaid does.
 */
package net.taldano.appserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AppServer {
    /** Plan prices in whole yuan: month, half-year, year. */
    static final int[] PLAN_PRICES = {15, 68, 118};
    private static final String WX_APP_ID = "wx0000000000standin";
    private static final String WX_PARTNER_ID = "1900000000";
    private static final String WX_KEY = "standin-merchant-key";
    private static final String ALIPAY_APP_ID = "2021000000000000";

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private int orderSeq = 0;

    /** Starts listening on 127.0.0.1 at port, or at a free port when port is 0. */
    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests only: marks the uid's newest order paid, as the payment provider would. */
    public synchronized boolean markPaid(String uid) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            Map<String, Object> order = orders.get(i);
            if (order.get("uid").equals(uid)) {
                order.put("status", 1);
                order.put("pay_time", now());
                return true;
            }
        }
        return false;
    }

    /** The user record (uid, name, mobile) that addUser and updateUser keep, or null. */
    public synchronized Map<String, String> user(String uid) {
        return users.get(uid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> resp;
        synchronized (this) {
            resp = answer(path.substring(path.lastIndexOf('/') + 1), form);
        }
        byte[] body = gson.toJson(resp).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(resp == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String method, Map<String, String> form) {
        String uid = form.getOrDefault("uid", "");
        switch (method) {
            case "getConfigPro":
                Map<String, Object> config = new LinkedHashMap<>();
                config.put("menu", "map");
                config.put("pay", PLAN_PRICES);
                config.put("tips", "开通会员后可无限次使用全部地图功能");
                config.put("vip", isVip(uid) ? 1 : 0);
                return ok("config", config);
            case "createOrder":
                return createOrder(uid, form.get("price"), form.get("channel"));
            case "getPayList":
                List<Map<String, Object>> payList = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (orders.get(i).get("uid").equals(uid)) {
                        payList.add(orders.get(i));
                    }
                }
                return ok("payList", payList);
            case "addUser":
                users.put(uid, userRecord(form));
                return ok(null, null);
            case "updateUser":
                if (!users.containsKey(uid)) {
                    return error("用户不存在");
                }
                users.put(uid, userRecord(form));
                return ok(null, null);
            default:
                return null;
        }
    }

    private Map<String, Object> createOrder(String uid, String price, String channel) {
        int cents;
        try {
            cents = Integer.parseInt(price);
        } catch (NumberFormatException e) {
            return error("价格错误");
        }
        boolean isPlan = false;
        for (int plan : PLAN_PRICES) {
            isPlan |= plan * 100 == cents;
        }
        if (!isPlan) {
            return error("价格错误");
        }
        if (!"wx".equals(channel) && !"alipay".equals(channel)) {
            return error("不支持的支付方式");
        }
        String createTime = now();
        String orderId = createTime.replaceAll("\\D", "") + String.format(Locale.ROOT, "%04d", ++orderSeq);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderid", orderId);
        order.put("paytotal", cents);
        order.put("uid", uid);
        order.put("status", 0);
        order.put("create_time", createTime);
        order.put("pay_time", "");
        orders.add(order);

        Map<String, Object> resp = ok(null, null);
        String yuan = new BigDecimal(cents).movePointLeft(2).toPlainString();
        if ("alipay".equals(channel)) {
            resp.put("orderInfo", "app_id=" + ALIPAY_APP_ID + "&method=alipay.trade.app.pay&charset=utf-8"
                    + "&biz_content={\"out_trade_no\":\"" + orderId + "\",\"total_amount\":\"" + yuan
                    + "\",\"subject\":\"会员\"}&timestamp=" + createTime);
        } else {
            String nonceStr = UUID.randomUUID().toString().replace("-", "");
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            String prepayId = "wx" + orderId;
            resp.put("appId", WX_APP_ID);
            resp.put("partnerId", WX_PARTNER_ID);
            resp.put("prepayId", prepayId);
            resp.put("packageValue", "Sign=WXPay");
            resp.put("nonceStr", nonceStr);
            resp.put("timeStamp", timeStamp);
            resp.put("sign", md5("appid=" + WX_APP_ID + "&noncestr=" + nonceStr + "&package=Sign=WXPay&partnerid="
                    + WX_PARTNER_ID + "&prepayid=" + prepayId + "&timestamp=" + timeStamp + "&key=" + WX_KEY));
        }
        return resp;
    }

    private boolean isVip(String uid) {
        for (Map<String, Object> order : orders) {
            if (order.get("uid").equals(uid) && Integer.valueOf(1).equals(order.get("status"))) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> userRecord(Map<String, String> form) {
        Map<String, String> user = new HashMap<>();
        user.put("uid", form.get("uid"));
        user.put("name", form.get("name"));
        user.put("mobile", form.get("mobile"));
        return user;
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> resp = new LinkedHashMap<>();
        resp.put("code", 0);
        resp.put("msg", "ok");
        if (key != null) {
            resp.put(key, value);
        }
        return resp;
    }

    private static Map<String, Object> error(String msg) {
        Map<String, Object> resp = new LinkedHashMap<>();
        resp.put("code", 1);
        resp.put("msg", msg);
        return resp;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
