/*
 * Stand-in for the SDK maker's sign-in and billing server (activation, accounts, orders, vouchers,
 * reports). A plain, in-memory stand-in written from the client's requests, not a rebuild of that
 * server. It listens on this machine at the address in the app's setting src/main/assets/yl_domain.properties
 * (key "domain"), decrypts envkeydata with the private half of the project's RSA key pair (the public
 * half is the asset yl_rsa_public_key.pem) and answers {code, msg, result} with code 200 for success.
 * Orders stay unpaid until a test calls markPaid.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public final class SdkServer {
    private static final String SETTING = "yl_domain.properties";
    /** Private half of the project's RSA key pair (PKCS#8). */
    private static final String PRIVATE_KEY = """
-----BEGIN PRIVATE KEY-----
MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCVzVsTQlk8nxoQ
+g7aoXh6Z++ibpFjLt1cSVwpfyBIf4qmE0/tB890drc/0SLlU4gnj6d2HcZbNWCC
XWRZCWNIbm+kj0Zf3TaHk7yZ1rdIx5Hg+D8s5ZPL7XC1zZZwgm7S7YWItFO6p759
MB+SmryXGoUkJljkT9Unvag2YywQxbvJL+fzyAGG+vCGP9VU+uNPuXLx5DffkTQ5
KRf7LxvWrF4yYNBbQJujuAN5zSjESu2ni9YNP53whHzVqHVJH+oVnnIqmx4PGURd
UwJK3lyrdHVEL5kKOYlvdH7sI8nzfe2dkEu3l+j0OBq41Jjjue0Hb5WjTdcKG2HV
+YbOYGrDAgMBAAECggEAR5YztD/sMh6cD8nXyF4Km4BI0ZhCDSJLsXrzOndgX5Tn
lpa7BrxJRNAooSwZn3qsIa+yKK1w6YxX+uSTfEMSuX3hB0Rarpwhn2eX5PJpczO/
wEERu6xYVUc6Kf89qbWDLXRJcHswWg4oZ13UcLRWdGU9g/l5WF3YMJ4fISKCX97L
QF4a9XKQuALzcSU5ba/FhApCkNyI8jTz9On+uJmIh1ZtMrYEDdnA7sn9oQuE+Jjv
yJt3RizkNZ2UBeoR0z0oQMkeQozM+DIJSxKDlGQScfYHSKJKIknLPWrJ2UQyToDb
ekXaCFOJXwDDanr/e/SBnQe58yewD9L8FrKwFpmndQKBgQDGUl2ya9y/EDS+rHzA
8Qxch0aBgyIJ/L4iYeeJpUXSHnK1f7kQgEYAAxpwZAXMZDqfkWg7r/JaRu7r+wSw
L0KmtKWwY2K5EHLnI+bN8rUMhDunsDDlaQjKhxDT1yTkGZzgSkSIqbNLoI2rQfYu
x7P5nEujRNxTOX+6RrPOyss2PQKBgQDBXpDSa3Tlxfiz6F0ZZMSYi/y1TZhugy85
E9jLvQ/hfz57PJEPYt7b0nx5agDXQmWIdyWktSW3Bvy0jOMYv3vOycn9ElXlBXV1
blOwbHPJ21q3HlUetq00Prg8NEgYnmH5TUkJl0+gxqU4k9SNgO2j/JAPuRfGIpwr
ktzSksU0/wKBgDKh/MH8v9MX9B9qMj+gSyOkdd/C9wHNwU1N6as+wuCuXWLxRPJt
jXGbWTiwkLpqLH1oxk/Wz+00hvNAlyXUKxQcsuChvya4iF1y0Q5rlMWpTQG2/gTU
GCZ87VLobsa9s0ugKncpvFjmmMTMhmnTGqPzv2vjvMyStYV9X5LAO7mRAoGBAIwA
BIhkRnFpgSP4UxdkjrYHfEJj2L4CerkvdmIkExBnSPx+oGPsaH/tCDP7nHo9VzeT
VAzJHnJCO8oYyv8K+/9+t6Bjmw7CggUwiKUOEFMQXsB/1I71IbfWxRrJm30/hp2x
5/Rqubskt1CcL2L3+pYk8MSBdQX93uXpYbmPi/pPAoGBAL8g3fNFv3aM3OdwGdXJ
jp/SVfpZVRfO0jEFEFbt/Ay6K7Q6T/dmYQzQ/TJYnJtMibKUkNVebnylACuACT3Z
FvFX/9C4Jm93hQPE5haV15xGIqG6VgBy/a3vOhqKJ8ultdsuoCzJ1rrtWUaHX3Ts
xx+7qPLzZBg7ZbJaKqbhiVY+
-----END PRIVATE KEY-----
""";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();

    private static HttpServer server;
    private static String baseUrl;

    static final class Account {
        String uid, username, password, token, mobile = "", realname, idcard;
        int isauth;
    }

    static final class Order {
        String outTradeNo, uid, money, attach, productname, chid, notifyData;
        boolean paid;
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();   // by uid
    private static final Map<String, String> codes = new HashMap<>();              // phone -> code
    private static final Map<String, Order> orders = new LinkedHashMap<>();        // by out_trade_no
    private static final Map<String, List<Map<String, Object>>> vouchers = new HashMap<>(); // by uid
    private static final List<Map<String, String>> reports = new ArrayList<>();
    private static final List<String> requests = new ArrayList<>();               // "METHOD /path", oldest first
    private static final Map<String, Object> detail = new LinkedHashMap<>();
    private static boolean heartbeatAllowed;
    private static String heartbeatTips;
    private static int enableHeartbeat;
    private static boolean activationFails;
    private static int orderCode;
    private static int sendReport;
    private static int seq;

    static {
        reset();
    }

    // ------------------------------------------------------------------ test API

    /** Starts the server once per process on the port of the setting's "domain"; returns its base URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                baseUrl = readDomain();
                URI uri = URI.create(baseUrl);
                server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
                server.createContext("/", SdkServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-sdk-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server could not start", e);
            }
        }
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Forgets accounts, codes, orders, vouchers, reports and every test setting. */
    public static synchronized void reset() {
        accounts.clear();
        codes.clear();
        orders.clear();
        vouchers.clear();
        reports.clear();
        requests.clear();
        detail.clear();
        heartbeatAllowed = true;
        heartbeatTips = "";
        enableHeartbeat = 0;
        activationFails = false;
        orderCode = 200;
        sendReport = 0;
    }

    /** The requests received, as "METHOD /path", oldest first. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static synchronized String baseUrl() {
        return baseUrl != null ? baseUrl : readDomain();
    }

    /** Sets (or with null removes) a top-level field of the package detail /packages/detail returns. */
    public static synchronized void setDetail(String key, Object value) {
        detail.put(key, value);
    }

    /** The code /users/sendVerifyCode last issued for this phone, until a request uses it. */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The out_trade_no of the newest order, or null. */
    public static synchronized String lastOrderNo() {
        String last = null;
        for (String no : orders.keySet()) {
            last = no;
        }
        return last;
    }

    public static synchronized boolean isPaid(String outTradeNo) {
        Order order = orders.get(outTradeNo);
        return order != null && order.paid;
    }

    /** The test's own call that pays an order; false if there is no such order. */
    public static synchronized boolean markPaid(String outTradeNo) {
        Order order = orders.get(outTradeNo);
        if (order == null) {
            return false;
        }
        order.paid = true;
        return true;
    }

    public static synchronized void setHeartbeat(boolean allowed, String tips) {
        heartbeatAllowed = allowed;
        heartbeatTips = tips;
    }

    /** True makes /packages/detail (activation) answer a failure. */
    public static synchronized void setActivationFails(boolean fails) {
        activationFails = fails;
    }

    /** 1 makes login and real-name answers ask the client to start its heartbeat. */
    public static synchronized void setEnableHeartbeat(int enable) {
        enableHeartbeat = enable;
    }

    /** A code other than 200 makes /orders/create refuse with it (12000: the account may not pay). */
    public static synchronized void setOrderCode(int code) {
        orderCode = code;
    }

    /** 1 makes the order answers ask the client to send the purchase to its media SDK. */
    public static synchronized void setSendReport(int send) {
        sendReport = send;
    }

    public static synchronized void addVoucher(String uid, int reductionCents, int satisfyCents, String expiresDay) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("reduction_money", reductionCents);
        v.put("satisfy_money", satisfyCents);
        v.put("expires_day", expiresDay);
        vouchers.computeIfAbsent(uid, k -> new ArrayList<>()).add(v);
    }

    /** Parameters of every /comapi report received, oldest first. */
    public static synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** "name/idcard" that /users/auths recorded for this uid, or null. */
    public static synchronized String realNameOf(String uid) {
        Account a = accounts.get(uid);
        return a == null || a.isauth == 0 ? null : a.realname + "/" + a.idcard;
    }

    /** The uid of a registered account, or null. */
    public static synchronized String uidOf(String username) {
        for (Account a : accounts.values()) {
            if (a.username.equals(username)) {
                return a.uid;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        try {
            Map<String, String> p = params(ex);
            String token = ex.getRequestHeaders().getFirst("token");
            if (path.startsWith("/page/")) {
                send(ex, 200, "text/html; charset=utf-8", page(path.substring(6), p));
                return;
            }
            Object answer;
            synchronized (SdkServer.class) {
                requests.add(ex.getRequestMethod() + " " + path);
                answer = route(path, p, token);
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static Object route(String path, Map<String, String> p, String token) {
        switch (path) {
            case "/packages/detail":
                return activationFails ? reply(500, "激活失败") : ok(packageDetail(p));
            case "/packages/inited": {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("protocol", baseUrl + "/page/protocol");
                r.put("privacy", baseUrl + "/page/privacy");
                return ok(r);
            }
            case "/users/reg": {
                String name = p.get("username"), pwd = p.get("password");
                if (empty(name) || empty(pwd)) return reply(400, "请输入账号和密码");
                if (uidOf(name) != null) return reply(400, "账号已存在");
                Account a = newAccount(name, pwd);
                return ok(user(a, 1));
            }
            case "/users/login":
                return login(p, token);
            case "/users/random": {
                String name;
                do {
                    name = "yl" + (100000 + RANDOM.nextInt(900000));
                } while (uidOf(name) != null);
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("username", name);
                r.put("password", Integer.toString(10000000 + RANDOM.nextInt(90000000)));
                return ok(r);
            }
            case "/users/sendVerifyCode": {
                String phone = p.get("username");
                if (empty(phone)) return reply(400, "请输入手机号");
                codes.put(phone, String.valueOf(100000 + RANDOM.nextInt(900000)));
                return reply(200, "验证码已发送");
            }
            case "/users/forgetPwd": {
                String phone = p.get("username");
                if (empty(p.get("password"))) return reply(400, "请输入新密码");
                if (!useCode(phone, p.get("verify"))) return reply(400, "验证码错误");
                Account a = byMobileOrName(phone);
                if (a == null) return reply(404, "该手机号未绑定账号");
                a.password = p.get("password");
                return reply(200, "密码已重置");
            }
            default:
                break;
        }
        if (path.startsWith("/users/channelLogin/")) {
            Map<String, String> data = jsonToMap(p.get("data"));
            String chUid = data.get("uid"), chToken = data.get("token");
            if (empty(chUid) || empty(chToken)) return reply(400, "渠道登录数据异常");
            String name = "ch" + p.get("chid") + "_" + chUid;
            String uid = uidOf(name);
            Account a = uid != null ? accounts.get(uid) : newAccount(name, null);
            a.token = newToken();
            return ok(user(a, uid == null ? 1 : 0));
        }
        Account a = null;
        if (!empty(token)) {
            for (Account x : accounts.values()) {
                if (token.equals(x.token)) a = x;
            }
        }
        boolean authed = a != null && (empty(p.get("uid")) || a.uid.equals(p.get("uid")));
        switch (path) {
            case "/comapi":
                reports.add(p);
                return reply(200, "ok");
            case "/voucher/userVoucherList":
                if (!authed) return reply(401, "登录已失效");
                return ok(vouchers.getOrDefault(a.uid, Collections.emptyList()));
            default:
                break;
        }
        if (!path.startsWith("/users/") && !path.startsWith("/orders/")) return null;
        if (!authed) return reply(401, "登录已失效，请重新登录");
        switch (path) {
            case "/users/auths":
                if (empty(p.get("realname")) || empty(p.get("idcard"))) return reply(400, "请填写姓名和身份证号");
                a.realname = p.get("realname");
                a.idcard = p.get("idcard");
                a.isauth = 1;
                return withMsg(ok(Collections.singletonMap("enableHeartbeat", enableHeartbeat)), "实名认证成功");
            case "/users/heartbeat": {
                Map<String, Object> h = new LinkedHashMap<>();
                h.put("allowed", heartbeatAllowed);
                h.put("tips", heartbeatTips);
                return ok(h);
            }
            case "/users/cancel":
                accounts.remove(a.uid);
                return reply(200, "账号已注销");
            case "/users/resetPwd":
                if (a.password == null || !a.password.equals(p.get("oldpassword"))) return reply(400, "原密码错误");
                if (empty(p.get("password"))) return reply(400, "请输入新密码");
                a.password = p.get("password");
                return withMsg(ok(user(a, 0)), "密码修改成功");
            case "/users/bind": {
                String phone = p.get("value");
                Account other = byMobileOrName(phone);
                if (other != null && other != a) return reply(400, "该手机号已绑定其他账号");
                if (!useCode(phone, p.get("verify"))) return reply(400, "验证码错误");
                a.mobile = phone;
                return withMsg(ok(user(a, 0)), "绑定成功");
            }
            case "/users/unbind":
                if (empty(a.mobile) || !a.mobile.equals(p.get("value"))) return reply(400, "手机号与绑定的不一致");
                if (!useCode(p.get("value"), p.get("verify"))) return reply(400, "验证码错误");
                a.mobile = "";
                return reply(200, "解绑成功");
            case "/orders/create":
            case "/orders/channelCreate": {
                if (orderCode != 200) return reply(orderCode, "当前账号暂不支持支付");
                if (empty(p.get("money"))) return reply(400, "订单金额错误");
                Order o = new Order();
                o.outTradeNo = "SO" + System.currentTimeMillis() + (++seq);
                o.uid = a.uid;
                o.money = p.get("money");
                o.attach = p.get("attach");
                o.productname = p.get("productname");
                o.chid = p.get("chid");
                orders.put(o.outTradeNo, o);
                return ok(payBean(o));
            }
            case "/orders/getOrder": {
                Order o = orders.get(p.get("out_trade_no"));
                if (o == null || !o.uid.equals(a.uid)) return reply(404, "订单不存在");
                double money = parseMoney(o.money);
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("order", o.outTradeNo);
                r.put("uid", o.uid);
                r.put("status", o.paid ? 1 : 0);
                r.put("money", money);
                r.put("reportMoney", (long) money);
                r.put("GravityEngineMoney", (int) money);
                r.put("sendReport", sendReport);
                return ok(r);
            }
            default:
                if (path.startsWith("/orders/channelNotify/")) {
                    Order o = orders.get(p.get("out_trade_no"));
                    if (o == null || !o.uid.equals(a.uid)) return reply(404, "订单不存在");
                    o.notifyData = p.get("data");
                    Map<String, Object> r = payBean(o);
                    r.put("pay_status", 1);
                    return ok(r);
                }
                return null;
        }
    }

    private static Object login(Map<String, String> p, String token) {
        String type = p.get("type");
        Account a;
        int first = 0;
        if (!empty(token)) {                           // auto login: uid + the token it was given
            a = accounts.get(p.get("uid"));
            if (a == null || !token.equals(a.token)) return reply(401, "登录已失效，请重新登录");
            return ok(user(a, 0));
        } else if ("mobile".equals(type)) {
            String phone = p.get("username");
            if (!useCode(phone, p.get("verify"))) return reply(400, "验证码错误");
            a = byMobileOrName(phone);
            if (a == null) {
                a = newAccount(phone, null);
                a.mobile = phone;
                first = 1;
            }
        } else if ("wechatapp".equals(type) || "douyinweb".equals(type) || !empty(p.get("carrier"))) {
            String code = !empty(p.get("carrier")) ? p.get("carrier") + "_" + p.get("token") : p.get("code");
            if (empty(code)) return reply(400, "授权失败");
            String name = ("wechatapp".equals(type) ? "wx_" : "douyinweb".equals(type) ? "dy_" : "op_") + code;
            String uid = uidOf(name);
            first = uid == null ? 1 : 0;
            a = uid != null ? accounts.get(uid) : newAccount(name, null);
        } else {
            String uid = uidOf(p.getOrDefault("username", ""));
            a = uid == null ? null : accounts.get(uid);
            if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
                return reply(400, "账号或密码错误");
            }
        }
        a.token = newToken();
        return ok(user(a, first));
    }

    // ------------------------------------------------------------------ answers

    private static Map<String, Object> packageDetail(Map<String, String> p) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", 1);
        d.put("name", "stand-in");
        d.put("pkgbnd", p.get("pkgbnd"));
        Map<String, Object> domain = new LinkedHashMap<>();
        domain.put("sdk", baseUrl);
        domain.put("pay", baseUrl);
        domain.put("report", baseUrl);
        d.put("domain", domain);
        d.put("protocol", baseUrl + "/page/protocol");
        d.put("privacy", baseUrl + "/page/privacy");
        d.put("csturl", baseUrl + "/page/service");
        d.put("authtype", 3);
        d.put("allow_acc_reg", 1);
        d.put("allow_acc_login", 1);
        d.put("allow_simulate", 1);
        d.put("allow_wechat_login", 1);
        d.put("allow_douyinweb_login", 1);
        d.put("wechatapp", Collections.singletonMap("appid", "wx_standin_appid"));
        d.put("douyinweb", Collections.singletonMap("appid", "dy_standin_key"));
        d.put("show_unbind", "1");
        d.put("show_service", "1");
        d.put("show_voucher", 1);
        d.put("show_cancel", 1);
        d.put("force_update", Collections.singletonMap("status", 0));
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("show_type", "web");
        notice.put("enable", 0);
        notice.put("title", "公告");
        notice.put("content", "欢迎来到游戏");
        notice.put("notice_weburl", baseUrl + "/page/notice");
        d.put("notice", notice);
        d.putAll(detail);
        d.values().removeIf(Objects::isNull);
        return d;
    }

    private static Map<String, Object> user(Account a, int isfst) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("uid", a.uid);
        u.put("username", a.username);
        u.put("token", a.token);
        u.put("mobile", a.mobile);
        u.put("isauth", a.isauth);
        if (a.isauth == 1) {
            Map<String, Object> auth = new LinkedHashMap<>();
            auth.put("realname", a.realname);
            auth.put("card", a.idcard);
            u.put("auth", auth);
        }
        u.put("isfst", isfst);
        u.put("sl", 0);
        u.put("sign", Integer.toHexString((a.uid + a.token).hashCode()));
        u.put("enableHeartbeat", enableHeartbeat);
        return u;
    }

    private static Map<String, Object> payBean(Order o) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("uid", o.uid);
        r.put("out_trade_no", o.outTradeNo);
        r.put("money", o.money);
        r.put("pay_status", o.paid ? 1 : 0);
        r.put("qzfUrl", baseUrl + "/page/pay?out_trade_no=" + o.outTradeNo);
        r.put("referer", baseUrl);
        Map<String, Object> ch = new LinkedHashMap<>();
        ch.put("out_trade_no", o.outTradeNo);
        ch.put("money", o.money);
        ch.put("game_money", o.money);
        ch.put("productName", o.productname);
        ch.put("attach", o.attach);
        r.put("channel_data", ch);
        return r;
    }

    private static String page(String name, Map<String, String> p) {
        String title, body;
        switch (name) {
            case "pay": {
                Order o = orders.get(p.get("out_trade_no"));
                title = "支付";
                body = o == null ? "订单不存在" : "订单号：" + esc(o.outTradeNo) + "<br>商品：" + esc(o.productname)
                        + "<br>金额：" + esc(o.money) + "<br>状态：" + (o.paid ? "已支付" : "未支付");
                break;
            }
            case "protocol": title = "用户协议"; body = "这是用户协议。"; break;
            case "privacy": title = "隐私政策"; body = "这是隐私政策。"; break;
            case "notice": title = "公告"; body = "欢迎来到游戏。"; break;
            case "service": title = "客服中心"; body = "客服中心，uid：" + esc(p.get("uid")); break;
            default: title = "404"; body = "页面不存在";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + body + "</p></body></html>";
    }

    private static Map<String, Object> ok(Object result) {
        Map<String, Object> bean = reply(200, "success");
        bean.put("result", result);
        return bean;
    }

    private static Map<String, Object> reply(int code, String msg) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("code", code);
        bean.put("msg", msg);
        return bean;
    }

    private static Map<String, Object> withMsg(Map<String, Object> bean, String msg) {
        bean.put("msg", msg);
        return bean;
    }

    // ------------------------------------------------------------------ helpers

    private static Account newAccount(String username, String password) {
        Account a = new Account();
        do {
            a.uid = String.valueOf(100000 + RANDOM.nextInt(900000));
        } while (accounts.containsKey(a.uid));
        a.username = username;
        a.password = password;
        a.token = newToken();
        accounts.put(a.uid, a);
        return a;
    }

    private static Account byMobileOrName(String phone) {
        if (empty(phone)) return null;
        for (Account a : accounts.values()) {
            if (phone.equals(a.mobile) || phone.equals(a.username)) return a;
        }
        return null;
    }

    /** True once for the code issued to this phone. */
    private static boolean useCode(String phone, String code) {
        if (empty(phone) || empty(code) || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static double parseMoney(String money) {
        try {
            return Double.parseDouble(money);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Query and form fields, plus the decrypted fields of envkeydata. */
    private static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(body);
        parseForm(body.toString(StandardCharsets.UTF_8), p);
        String env = p.remove("envkeydata");
        if (!empty(env)) {
            p.putAll(jsonToMap(decrypt(env)));
        }
        return p;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (empty(form)) return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> jsonToMap(String json) {
        Map<String, String> m = new LinkedHashMap<>();
        if (empty(json)) return m;
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            m.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return m;
    }

    /** Base64 (whitespace allowed), then RSA/ECB/PKCS1Padding in key-sized blocks, as UTF-8 text. */
    private static String decrypt(String envkeydata) throws Exception {
        byte[] data = Base64.getDecoder().decode(envkeydata.replaceAll("\\s", ""));
        String keyText = PRIVATE_KEY.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keyText)));
        int block = (((RSAPrivateCrtKey) key).getModulus().bitLength() + 7) / 8;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += block) {
            out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** "domain" of the app's setting: the file under the working dir, else the class path. */
    private static String readDomain() {
        Properties props = new Properties();
        File file = new File("src/main/assets/" + SETTING);
        try (InputStream in = file.isFile() ? new FileInputStream(file) : classPathSetting()) {
            if (in == null) throw new IllegalStateException(SETTING + " not found");
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return props.getProperty("domain").trim();
    }

    private static InputStream classPathSetting() {
        ClassLoader loader = SdkServer.class.getClassLoader();
        InputStream in = loader.getResourceAsStream(SETTING);
        return in != null ? in : loader.getResourceAsStream("assets/" + SETTING);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in on its own: java -cp <classes> standin.SdkServer */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("stand-in SDK server on " + start());
        Thread.currentThread().join();
    }
}
