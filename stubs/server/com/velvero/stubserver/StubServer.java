/* Replacement backend (a stand-in for the app's unavailable server, its WeChat sign-in web calls and the payment
 * providers' confirmations). HTTP on 127.0.0.1; replies {"errCode","errMsg","res"}; paths as in Retrofit2Service.
 * Token in header "Token"; sign in header "Sign" = Base64 of RSA/ECB/PKCS1Padding over the JSON array of the values.
 * Test/run operations: GET admin/pay?tradeNo=..|orderId=.. (the provider confirms a prepay or recharge; no argument:
 * the newest open one) and GET admin/ready?orderId=..[&box=N][&minutes=M] (the kitchen puts a paid order in box N).
 * Start alone: java com.velvero.stubserver.StubServer [port] [data file] [key file]
 * (defaults 8360, stubs/server/data.json, target/stubserver-key). SMS codes are printed to the console. */
package com.velvero.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;

public class StubServer {
    private final HttpServer http;
    private final Shop shop;
    private final KeyPair keys;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, String[]> wxTokens = new HashMap<>(); // access_token -> {openid, unionid}
    private final Set<String> sessions = new HashSet<>(); // old-API session ids

    private StubServer(HttpServer http, Shop shop, KeyPair keys) {
        this.http = http;
        this.shop = shop;
        this.keys = keys;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the given data file and RSA key file (made when missing). */
    public static StubServer start(int port, File dataFile, File keyFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer s = new StubServer(http, new Shop(data), keys(keyFile));
        http.createContext("/", s::handle);
        http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** Base URL for Constant.domain, ending with "/". */
    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    /** The last SMS code sent to a phone (the same one printed to the console). */
    public synchronized String smsCode(String phone) { return shop.lastCode(phone); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8360,
                new File(args.length > 1 ? args[1] : "stubs/server/data.json"),
                new File(args.length > 2 ? args[2] : "target/stubserver-key"));
        System.out.println("[stub server] replacement backend listening on " + s.url());
    }

    private static KeyPair keys(File file) throws IOException {
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            if (file.exists()) {
                String[] k = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim().split("\\s+");
                return new KeyPair(kf.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(k[0]))),
                        kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(k[1]))));
            }
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            KeyPair pair = g.generateKeyPair();
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) dir.mkdirs();
            Files.write(file.toPath(), (b64(pair.getPublic().getEncoded()) + "\n" + b64(pair.getPrivate().getEncoded()) + "\n")
                    .getBytes(StandardCharsets.US_ASCII));
            return pair;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        String text = body.toString("UTF-8");
        int status = 200;
        Object reply;
        try {
            reply = path.startsWith("sns/") ? wechat(path, q) : envelope(0, "success", route(path, ex, q, text));
        } catch (Shop.Err e) {
            if (e.code == 7001) status = 404;
            reply = envelope(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope(5000, String.valueOf(e), null);
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String path, HttpExchange ex, Map<String, String> q, String body) {
        String token = ex.getRequestHeaders().getFirst("Token");
        switch (path) {
            case "api/v2/publickey": return b64(keys.getPublic().getEncoded());
            case "api/v2/login":
                if (!"Android".equals(sign(ex, 1)[0])) throw new Shop.Err(7000, "bad sign");
                return shop.login(json(body));
            case "api/v2/user/create": sign(ex, 1); return shop.createUser(json(body));
            case "api/v2/logout": return shop.logout(token);
            case "api/v2/user/info": return shop.auth(token);
            case "api/v2/token/refresh": sign(ex, 1); return shop.refresh(json(body));
            case "api/v2/sms/send": return shop.sendCode(sign(ex, 1)[0]);
            case "api/v2/sms/verify": { String[] s = sign(ex, 2); return shop.verify(s[0], s[1]); }
            case "api/v2/user/phone": { Shop.User u = shop.auth(token); return shop.updatePhone(u, sign(ex, 1)[0]); }
            case "api/v2/user/pushid": { Shop.User u = shop.auth(token); return shop.pushId(u, sign(ex, 1)[0]); }
            case "api/v2/cities": return shop.cities();
            case "api/v2/restaurants/home": { String[] s = sign(ex, 3); return shop.home(s[0], s[1], s[2]); }
            case "api/v2/menu": return shop.menu(sign(ex, 1)[0]);
            case "api/v2/menu/tags": return shop.tags(sign(ex, 1)[0]);
            case "api/v2/order/submit": {
                Shop.User u = shop.auth(token);
                String[] s = sign(ex, 2);
                return shop.submit(u, s[0], s[1], json(body));
            }
            case "api/v2/order/deduction": { Shop.User u = shop.auth(token); return shop.deduction(u, sign(ex, 1)[0]); }
            case "api/v2/order/info": { Shop.User u = shop.auth(token); return shop.own(u, sign(ex, 1)[0]); }
            case "api/v2/restaurant": return shop.restaurant(sign(ex, 1)[0]);
            case "api/v2/box/open": { Shop.User u = shop.auth(token); return shop.openBox(u, sign(ex, 1)[0]); }
            case "api/v2/box/status": {
                String id = sign(ex, 1)[0];
                for (Shop.Order o : shop.orders) if (o.orderId.equals(id)) return o.curState == 5;
                return false;
            }
            case "api/v2/pay/balance": return shop.balancePay(shop.auth(token));
            case "api/v2/pay/validate": return shop.validate(shop.auth(token));
            case "api/v2/pay/prepay": {
                Shop.User u = shop.auth(token);
                Shop.Order o = shop.pending(u);
                int platform = Integer.parseInt(q.containsKey("platform") ? q.get("platform") : "0");
                return prepayData(shop.prepay(u, o, Shop.due(o), platform), platform, "订单" + o.orderId);
            }
            case "api/v2/recharge": {
                Shop.User u = shop.auth(token);
                JsonObject d = json(body);
                int tee = Shop.num(d, "tee"), platform = Shop.num(d, "platForm");
                if (tee <= 0) throw new Shop.Err(7026, "amount must be positive");
                return prepayData(shop.prepay(u, null, tee, platform), platform, "粮仓充值");
            }
            case "api/v2/business/token": shop.auth(token); return shop.hex(16);
            case "api/v2/orders/history": return shop.history(shop.auth(token));
            case "api/v2/orders/untaken": return shop.untaken(shop.auth(token));
            case "session": { String id = shop.hex(16); sessions.add(id); return id; }
            case "user/clear": {
                String cookie = ex.getRequestHeaders().getFirst("Cookie");
                String id = cookie == null ? null : cookie.replaceFirst("^.*SESSION=([^;]*).*$", "$1");
                if (id == null || !sessions.remove(id)) throw new Shop.Err(6999, "no session");
                return null;
            }
            case "admin/pay": return shop.confirm(q.get("tradeNo"), q.get("orderId"));
            case "admin/ready":
                return shop.ready(q.get("orderId"), q.get("box"), q.containsKey("minutes") ? Integer.parseInt(q.get("minutes")) : 0);
            default: throw new Shop.Err(7001, "no such path: " + path);
        }
    }

    /** What the app hands to the payment SDK; the payment stays open until admin/pay confirms it. */
    private Object prepayData(Shop.Payment p, int platform, String subject) {
        JsonObject pay = shop.data.getAsJsonObject("payment");
        String appId = Shop.str(pay, "wxAppId"), nonce = shop.hex(16), time = "" + System.currentTimeMillis() / 1000;
        if (platform == Shop.WX) {
            TreeMap<String, String> m = new TreeMap<>();
            m.put("appid", appId);
            m.put("partnerid", Shop.str(pay, "wxPartnerId"));
            // Real WeChat Pay issues the prepay id from its own order call, but this stub builds
            // it from the local trade number without contacting WeChat Pay.
            m.put("prepayid", "wx" + p.tradeNo);
            m.put("package", "Sign=WXPay");
            m.put("noncestr", nonce);
            m.put("timestamp", time);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : m.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            String sign = md5(sb.append("key=").append(Shop.str(pay, "wxKey")).toString());
            return Shop.map("appid", appId, "partnerid", m.get("partnerid"), "prepayid", m.get("prepayid"),
                    "packageValue", "Sign=WXPay", "noncestr", nonce, "timestamp", time, "sign", sign);
        }
        if (platform == Shop.ALI) {
            TreeMap<String, String> m = new TreeMap<>();
            m.put("app_id", Shop.str(pay, "aliAppId"));
            m.put("biz_content", gson.toJson(Shop.map("out_trade_no", p.tradeNo, "total_amount",
                    String.format("%.2f", p.amount / 100.0), "subject", subject, "product_code", "QUICK_MSECURITY_PAY")));
            m.put("charset", "utf-8");
            m.put("method", "alipay.trade.app.pay");
            m.put("sign_type", "RSA2");
            m.put("timestamp", Shop.now("yyyy-MM-dd HH:mm:ss"));
            m.put("version", "1.0");
            StringBuilder plain = new StringBuilder(), encoded = new StringBuilder();
            for (Map.Entry<String, String> e : m.entrySet()) {
                plain.append(plain.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
                encoded.append(encoded.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(enc(e.getValue()));
            }
            try {
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initSign(keys.getPrivate());
                s.update(plain.toString().getBytes(StandardCharsets.UTF_8));
                // Real Alipay checks this signature against a merchant key registered with Alipay;
                // here the order string is signed with this server's own RSA key, the same pair
                // used for the Sign header and served by api/v2/publickey.
                return encoded + "&sign=" + enc(b64(s.sign()));
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        // A real UnionPay transaction number comes from UnionPay's gateway; this stub hands back
        // its own trade number in that place.
        return p.tradeNo; // UnionPay: the transaction number (TN)
    }

    /** WeChat OAuth web calls: ids derived from the code (no unionid for the code nounionwx), then a profile; errors as
     * {"errcode","errmsg"}. */
    private Object wechat(String path, Map<String, String> q) {
        if (path.equals("sns/oauth2/access_token")) {
            String code = q.get("code");
            // The real WeChat access_token call also requires secret and grant_type and rejects a
            // code that has expired or was already used; this stub checks only that appid and code
            // are non-empty, ignores the other parameters, and accepts the same code any number of
            // times, always deriving the same openid and unionid from it.
            if (Shop.empty(q.get("appid")) || Shop.empty(code)) return Shop.map("errcode", 40029, "errmsg", "invalid code");
            String[] ids = {"o" + md5("openid:" + code).substring(0, 27), "u" + md5("unionid:" + code).substring(0, 27)};
            String token = shop.hex(24);
            // Tokens stored here never expire, even though expires_in says 7200; real WeChat
            // access tokens stop working after that many seconds.
            wxTokens.put(token, ids);
            Map<String, Object> reply = Shop.map("access_token", token, "expires_in", 7200, "refresh_token", shop.hex(24),
                    "openid", ids[0], "scope", "snsapi_userinfo", "unionid", ids[1]);
            if (code.equals("nounionwx")) reply.remove("unionid"); // as for an app bound to no open platform account
            return reply;
        }
        String[] ids = wxTokens.get(q.get("access_token"));
        // Real sns/userinfo replies also carry a privilege array, which this stub leaves out; like
        // WeChat, it still refuses an openid that does not belong to the token.
        if (!path.equals("sns/userinfo") || ids == null || !ids[0].equals(q.get("openid")))
            return Shop.map("errcode", 40001, "errmsg", "invalid credential");
        return Shop.map("openid", ids[0], "nickname", "微信用户" + ids[0].substring(ids[0].length() - 4),
                "sex", 1 + (ids[0].charAt(1) & 1), "province", "重庆", "city", "重庆", "country", "CN",
                "headimgurl", url() + "sns/headimg/" + ids[0], "unionid", ids[1]);
    }

    private String[] sign(HttpExchange ex, int count) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            byte[] plain = c.doFinal(Base64.getDecoder().decode(ex.getRequestHeaders().getFirst("Sign")));
            String[] values = gson.fromJson(new String(plain, StandardCharsets.UTF_8), String[].class);
            if (values != null && values.length == count) return values;
        } catch (Exception e) {
            // any failure is a bad sign
        }
        throw new Shop.Err(7000, "bad sign");
    }

    private JsonObject json(String body) {
        try {
            return body.trim().isEmpty() ? null : JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Object envelope(int code, String msg, Object res) {
        return Shop.map("errCode", code, "errMsg", msg, "res", res);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                try {
                    if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        return q;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }
}
