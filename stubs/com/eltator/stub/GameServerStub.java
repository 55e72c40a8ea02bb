/*
 * Stand-in for the game's servers: the SDK API (api.php, answered by the "do" field), the install
 * log (androidLog.php), the event-trace log server (/sdk/event_trace) and the heartbeat log server
 * (/sdk/heart). A small in-memory HTTP server (JDK + Gson only), for local runs and tests:
 *   java -cp target/classes:<gson jar> com.eltator.stub.GameServerStub 8080 [appKey]
 * Point the SDK at it with BASE_URL = http://127.0.0.1:PORT/api.php, or with the http proxy setting.
 * SMS codes are printed to stdout instead of being sent.
 */
package com.eltator.stub;

import com.eltator.gamesdk.net.utilss.MD5;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Every request gets HTTP 200: serve reads the whole body as UTF-8 and splits it into URL-decoded
 * form pairs. Apart from the fixed /kf page, it hands them to answer, which logs them per path for
 * received() and picks a reply by path, so the shared state changes only under the object's lock.
 * Event-trace replies carry 200 only when sign equals the MD5 of appKey followed by time, and 403
 * otherwise. Outside login, the API needs a phpsessid issued by login, which registers an unseen
 * uname with its password and the next uid, starting at 1001. Queued heart replies go out once
 * each, oldest first, and an empty queue gives {}.
 */
public class GameServerStub {
    private final HttpServer server;
    private final String appKey;
    private final Gson gson = new Gson();
    private final Random random = new Random();

    // state, guarded by this
    private final Map<String, String> passwords = new HashMap<>(); // uname -> pwd
    private final Map<String, String> uids = new HashMap<>();      // uname -> uid
    private final Map<String, String> sessions = new HashMap<>();  // sessionid -> uname
    private final Map<String, String[]> codes = new HashMap<>();   // uname -> {code, phone}
    private final Map<String, String> phones = new HashMap<>();    // uname -> bound phone
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final ArrayDeque<String> heart = new ArrayDeque<>();
    private String kfq = "";
    private int nextUid = 1001;

    public GameServerStub(int port, String appKey) throws IOException {
        this.appKey = appKey == null ? "" : appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
    }

    public static void main(String[] args) throws IOException {
        GameServerStub stub = new GameServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "");
        stub.start();
        System.out.println("GameServerStub: http://127.0.0.1:" + stub.port() + "/api.php");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The next /sdk/heart reply. */
    public synchronized void queueHeart(String json) {
        heart.add(json);
    }

    public synchronized void setKfq(String kfq) {
        this.kfq = kfq;
    }

    /** Form parameters received on a path, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = parse(read(ex.getRequestBody()));
        String type = "application/json; charset=utf-8";
        String reply;
        if ("/kf".equals(path)) {
            type = "text/html; charset=utf-8";
            reply = "<html><head><meta charset=\"utf-8\"><title>在线客服</title></head>"
                    + "<body><h3>在线客服</h3><p>客服在线时间 9:00-22:00</p></body></html>";
        } else {
            reply = answer(path, p);
        }
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private synchronized String answer(String path, Map<String, String> p) {
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
        switch (path) {
            case "/androidLog.php":
                return "install".equals(p.get("do")) ? reply(1, "ok") : reply(0, "未知操作");
            case "/sdk/simulator":
                return get(p, "des_data").isEmpty() ? reply(0, "缺少 des_data") : reply(1, "ok");
            case "/sdk/event_trace":
                return "{\"http_code\":" + (MD5.getMD5String(appKey + get(p, "time")).equals(get(p, "sign")) ? 200 : 403) + "}";
            case "/sdk/heart":
                return heart.isEmpty() ? "{}" : heart.poll();
            default:
                return api(p);
        }
    }

    private String api(Map<String, String> p) {
        String act = get(p, "do");
        if ("login".equals(act)) {
            return login(get(p, "uname"), get(p, "pwd"));
        }
        String uname = sessions.get(get(p, "phpsessid"));
        if (uname == null) {
            return reply(0, "登录已失效，请重新登录");
        }
        Map<String, Object> m;
        switch (act) {
            case "getGameCss":
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("onkf", "http://127.0.0.1:" + port() + "/kf");
                data.put("kfq", kfq == null ? "" : kfq);
                m = new LinkedHashMap<>();
                m.put("ret", 1);
                m.put("data", data);
                return gson.toJson(m);
            case "setFcm":
                return setFcm(get(p, "idcard"), get(p, "truename"));
            case "bind_phone_code":
                String phone = get(p, "phone");
                if (!phone.matches("\\d{11}")) {
                    return reply(0, "手机号码格式错误");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(uname, new String[]{code, phone});
                System.out.println("GameServerStub: SMS code for " + uname + " (" + phone + "): " + code);
                return reply(1, "验证码已发送");
            case "bind_phone":
                String[] sent = codes.get(uname);
                if (sent == null || !sent[0].equals(get(p, "code"))) {
                    return reply(0, "验证码错误");
                }
                codes.remove(uname);
                phones.put(uname, sent[1]);
                return reply(1, "绑定成功");
            case "bind_phone_switch":
                m = new LinkedHashMap<>();
                m.put("ret", 1);
                m.put("show", phones.containsKey(uname) ? 0 : 1);
                return gson.toJson(m);
            default:
                return reply(0, "未知接口: " + act);
        }
    }

    private String login(String uname, String pwd) {
        if (!passwords.containsKey(uname)) {
            passwords.put(uname, pwd);
            uids.put(uname, String.valueOf(nextUid++));
        } else if (!passwords.get(uname).equals(pwd)) {
            return reply(0, "密码错误");
        }
        String sessionid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionid, uname);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", 1);
        m.put("msg", "登录成功");
        m.put("uid", uids.get(uname));
        m.put("uname", uname);
        m.put("sessionid", sessionid);
        m.put("fcm", "0");
        return gson.toJson(m);
    }

    private String setFcm(String idcard, String truename) {
        if (idcard.length() != 18) {
            return reply(0, "身份证号码应为18位");
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return reply(0, "身份证号码中的出生日期无效");
        }
        if (birth.isAfter(LocalDate.now())) {
            return reply(0, "身份证号码中的出生日期无效");
        }
        if (truename.isEmpty()) {
            return reply(0, "请填写真实姓名");
        }
        int age = Period.between(birth, LocalDate.now()).getYears();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", 1);
        m.put("msg", "认证成功");
        m.put("age", age);
        m.put("playero", age < 18 ? "dialog" : "");
        m.put("data_tips", age < 18
                ? "根据国家规定，未成年人仅可在周五、周六、周日和法定节假日的20时至21时进行游戏。"
                : "实名认证已完成。");
        return gson.toJson(m);
    }

    private String reply(int ret, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", ret);
        m.put("msg", msg);
        return gson.toJson(m);
    }

    private static String get(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return p;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
