/* Replacement backend (a stand-in for the app's unavailable server): users, tokens, SMS codes, orders, boxes,
 * balances, Tianbang beans and payments, kept in memory; restaurants, menus and tags come from the data file. */
package com.velvero.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Shop {
    static class Err extends RuntimeException {
        final int code;
        Err(int code, String msg) { super(msg); this.code = code; }
    }

    /** Keys follow the app's User entity; transient fields stay on the server. */
    static class User {
        int userId, accType, balance, burrencyBeans;
        String unionid, username, nickName, headImg, sex, city, phone, pushId, regTime, isnew, userLevel = "1";
        transient String token;
        transient Order pending;
        transient int owedFee; // box overtime fee still to pay with the next order
    }

    static class Meal {
        int id, price, mbonus, count, type, originalPrice, discount = 100;
        String orderId, name, discountDes;
    }

    /** Keys follow the app's Order entity (history rows and order status). */
    static class Order {
        String sourceId = "0", orderId, restName, orderTime, box = "";
        int curState, sumBeans;
        List<Meal> meals = new ArrayList<>();
        transient User user;
        transient JsonObject res;
        transient int sumPrice, takeoutFee, occupyFee, beans, beanWorth;
        transient boolean useBeans;
        transient long readyAt;
    }

    /** A third-party prepay (order or recharge) waiting for the provider's confirmation. */
    static class Payment {
        String tradeNo;
        User user;
        Order order; // null for a recharge
        int amount;
        boolean paid;
    }

    static final int PHONE = 1, WX = 1, ALI = 2, UNIONPAY = 3;
    final JsonObject data;
    final List<User> users = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, expiry millis}
    final Map<String, Long> verified = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Payment> payments = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    int userSeq, orderSeq, tradeSeq;

    Shop(JsonObject data) {
        this.data = data;
        if (data.has("users"))
            for (JsonElement e : data.getAsJsonArray("users")) {
                User u = new Gson().fromJson(e, User.class);
                u.userId = ++userSeq;
                if (u.regTime == null) u.regTime = now("yyyy-MM-dd HH:mm:ss");
                u.isnew = empty(u.phone) ? "1" : "0";
                users.add(u);
            }
    }

    // ---- users and tokens ----

    User auth(String token) {
        if (empty(token)) throw new Err(7019, "no token");
        User u = tokens.get(token);
        if (u == null) throw new Err(7020, "unknown token");
        if (!token.equals(u.token)) throw new Err(7018, "logged in elsewhere");
        return u;
    }

    Map<String, Object> issue(User u) {
        u.token = hex(16);
        tokens.put(u.token, u);
        return map("accessToken", u.token, "user", u);
    }

    User find(String unionid, int accType) {
        for (User u : users) if (u.accType == accType && unionid != null && unionid.equals(u.unionid)) return u;
        return null;
    }

    void checkVerified(String phone) {
        Long at = verified.get(phone);
        if (at == null || System.currentTimeMillis() - at > 10 * 60000) throw new Err(7015, "phone not verified");
    }

    Object login(JsonObject req) {
        String unionid = str(req, "unionid");
        int accType = num(req, "accType");
        User u = find(unionid, accType);
        if (u == null) throw new Err(7003, "no such user");
        if (accType == PHONE) checkVerified(unionid);
        return issue(u);
    }

    Object createUser(JsonObject req) {
        String unionid = str(req, "unionid"), phone = str(req, "phone");
        if (empty(unionid)) throw new Err(7016, "empty user");
        User u = find(unionid, num(req, "accType"));
        if (!empty(phone)) {
            checkVerified(phone);
            User owner = byPhone(phone);
            if (owner != null && owner != u) throw new Err(4000, "phone taken");
        }
        if (u == null) {
            u = new User();
            u.userId = ++userSeq;
            u.regTime = now("yyyy-MM-dd HH:mm:ss");
            users.add(u);
        }
        u.unionid = unionid;
        u.accType = num(req, "accType");
        u.pushId = str(req, "pushId");
        u.username = str(req, "username");
        u.headImg = str(req, "headImg");
        u.nickName = str(req, "nickName");
        u.sex = str(req, "sex");
        u.city = str(req, "city");
        u.phone = phone;
        u.isnew = empty(phone) ? "1" : "0";
        return issue(u);
    }

    Object refresh(JsonObject user) {
        User u = find(str(user, "unionid"), num(user, "accType"));
        if (u == null) throw new Err(7003, "no such user");
        return issue(u);
    }

    Object logout(String token) {
        User u = auth(token);
        tokens.remove(token);
        u.token = null;
        return true;
    }

    User byPhone(String phone) {
        for (User u : users) if (phone.equals(u.phone)) return u;
        return null;
    }

    Object sendCode(String phone) {
        if (!phone.matches("^1[0-9]{10}$")) throw new Err(4003, "bad phone");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, "" + (System.currentTimeMillis() + 5 * 60000)});
        System.out.println("[stub server] SMS to " + phone + ": verification code " + code);
        return null;
    }

    String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    Object verify(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() > Long.parseLong(c[1])) return false;
        codes.remove(phone);
        verified.put(phone, System.currentTimeMillis());
        return true;
    }

    Object updatePhone(User u, String phone) {
        if (!phone.matches("^1[0-9]{10}$")) throw new Err(4003, "bad phone");
        checkVerified(phone);
        User owner = byPhone(phone);
        if (owner != null && owner != u) throw new Err(4000, "phone taken");
        u.phone = phone;
        u.isnew = "0";
        return map("accessToken", u.token, "user", u);
    }

    Object pushId(User u, String id) {
        u.pushId = id;
        return true;
    }

    // ---- cities, restaurants, menus ----

    Object cities() {
        Map<String, List<String>> byFirst = new LinkedHashMap<>();
        for (JsonElement c : data.getAsJsonArray("cities")) {
            JsonObject o = c.getAsJsonObject();
            byFirst.computeIfAbsent(str(o, "first"), k -> new ArrayList<>()).add(str(o, "name"));
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : byFirst.entrySet()) list.add(map("first", e.getKey(), "names", e.getValue()));
        return list;
    }

    Object home(String lat, String lon, String city) {
        double la, lo;
        try {
            la = Double.parseDouble(lat);
            lo = Double.parseDouble(lon);
        } catch (NumberFormatException e) {
            throw new Err(7000, "bad coordinates");
        }
        JsonArray list = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("cities")) {
            if (!city.equals(str(c.getAsJsonObject(), "name")) || !c.getAsJsonObject().has("restaurants")) continue;
            for (JsonElement r : c.getAsJsonObject().getAsJsonArray("restaurants")) {
                JsonObject o = r.getAsJsonObject().deepCopy();
                o.addProperty("distance", (double) Math.round(metres(la, lo, dbl(o, "latitude"), dbl(o, "longitude"))));
                if (!o.has("labels")) o.add("labels", new JsonArray());
                list.add(o);
            }
        }
        if (list.size() == 0) throw new Err(7021, "no restaurants in " + city);
        return map("restaurants", list);
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    JsonObject restaurant(String id) {
        for (JsonElement c : data.getAsJsonArray("cities"))
            if (c.getAsJsonObject().has("restaurants"))
                for (JsonElement r : c.getAsJsonObject().getAsJsonArray("restaurants"))
                    if (id.equals(str(r.getAsJsonObject(), "id"))) return r.getAsJsonObject();
        throw new Err(999, "no such restaurant");
    }

    Object menu(String resId) {
        restaurant(resId);
        JsonObject menus = data.getAsJsonObject("menus");
        return menus != null && menus.has(resId) ? menus.get(resId) : new JsonArray();
    }

    Object tags(String resId) {
        JsonObject r = restaurant(resId), tags = data.getAsJsonObject("tags");
        return map("rid", resId, "rname", str(r, "restaurantName"),
                "menuLableList", tags != null && tags.has(resId) ? tags.get(resId) : new JsonArray());
    }

    JsonObject food(String resId, int foodId) {
        for (JsonElement c : ((JsonArray) menu(resId)))
            for (JsonElement f : c.getAsJsonObject().getAsJsonArray("menuInfoResultList"))
                if (num(f.getAsJsonObject(), "foodId") == foodId) return f.getAsJsonObject();
        return null;
    }

    // ---- orders ----

    Object submit(User u, String takeout, String resId, JsonObject body) {
        JsonObject r = restaurant(resId);
        if (num(r, "closed") != 0 || !inHours(str(r, "restaurantTime"))) throw new Err(7017, "restaurant closed");
        JsonElement meals = body == null ? null : body.get("meals");
        if (meals == null || !meals.isJsonArray() || meals.getAsJsonArray().size() == 0) throw new Err(7022, "no meals");
        int discount = num(r, "discount") <= 0 || num(r, "discount") > 100 ? 100 : num(r, "discount");
        Order o = new Order();
        o.user = u;
        o.res = r;
        o.orderId = resId + now("yyMMddHHmmss") + String.format("%03d", ++orderSeq % 1000);
        o.orderTime = now("yyyy-MM-dd HH:mm");
        o.restName = str(r, "brandName") + "(" + str(r, "restaurantName") + ")";
        List<Object> menuInfo = new ArrayList<>();
        for (JsonElement e : meals.getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            JsonObject f = food(resId, num(m, "id"));
            if (num(m, "count") <= 0) throw new Err(7022, "empty meal");
            if (f == null || "1".equals(str(f, "isQueHuo")) || !inTime(str(f, "startSupplyTime"), str(f, "endSupplyTime")))
                throw new Err(7006, "dish not available: " + num(m, "id"));
            Meal x = new Meal();
            x.id = num(f, "foodId");
            x.orderId = o.orderId;
            x.name = empty(str(m, "name")) ? str(f, "foodName") : str(m, "name");
            x.originalPrice = num(f, "price");
            x.price = x.originalPrice * discount / 100;
            x.count = num(m, "count");
            x.type = num(f, "foodType");
            x.mbonus = num(f, "mbonus") * x.count;
            x.discount = discount;
            if (discount < 100) x.discountDes = "全场" + new java.text.DecimalFormat("0.#").format(discount / 10.0) + "折";
            o.meals.add(x);
            o.sumPrice += x.price * x.count;
            o.sumBeans += x.mbonus;
            menuInfo.add(map("foodId", x.id, "foodName", x.name, "count", x.count, "price", x.price));
        }
        List<Meal> rspMeals = new ArrayList<>(o.meals);
        if ("1".equals(takeout)) {
            o.takeoutFee = num(r, "takeoutfee");
            Meal box = new Meal();
            box.orderId = o.orderId;
            box.name = "打包";
            box.price = box.originalPrice = o.takeoutFee;
            box.count = 1;
            o.meals.add(box);
            o.sumPrice += o.takeoutFee;
        }
        JsonObject tb = data.getAsJsonObject("tianbang");
        int one = tb == null ? 0 : num(tb, "oneTianBangWorth"), rate = tb == null ? 0 : num(tb, "rate");
        o.beans = one <= 0 ? 0 : Math.min(u.burrencyBeans, o.sumPrice * rate / 100 / one);
        o.beanWorth = o.beans * one;
        o.occupyFee = u.owedFee;
        if (u.pending != null && u.pending.curState == 0) u.pending.curState = 9;
        u.pending = o;
        orders.add(o);
        return map("payType", payType(o), "occupyFee", o.occupyFee,
                "orderRsp", map("orderId", o.orderId, "sumPrice", o.sumPrice, "takeoutFee", o.takeoutFee, "orderMenuInfoList", menuInfo),
                "tianbang", map("worth", o.beanWorth, "num", o.beans, "rate", rate, "oneTianBangWorth", one),
                "user", u, "meals", rspMeals);
    }

    static int afterDeduction(Order o) { return o.sumPrice - (o.useBeans ? o.beanWorth : 0); }

    static int due(Order o) { return afterDeduction(o) + o.occupyFee; }

    /** 1: the balance covers the amount due, 2: a third party has to pay. */
    static int payType(Order o) { return o.user.balance >= due(o) ? 1 : 2; }

    Order pending(User u) {
        if (u.pending == null) throw new Err(7008, "no pending order");
        return u.pending;
    }

    Object deduction(User u, String info) {
        Order o = pending(u);
        String[] p = info.split("~", 2);
        if (p.length != 2) throw new Err(7000, "bad deduction");
        if (!"-1".equals(p[1])) throw new Err(7023, "no such coupon");
        boolean use = "1".equals(p[0]);
        if (use && (o.beans == 0 || u.burrencyBeans < o.beans)) throw new Err(7013, "not enough beans");
        o.useBeans = use;
        return map("afterDeductionSumPrice", afterDeduction(o), "sumPrice", o.sumPrice, "payType", payType(o), "occupyFee", o.occupyFee);
    }

    Object validate(User u) {
        Order o = pending(u);
        int sum = 0;
        for (Meal m : o.meals) sum += m.price * m.count;
        if (sum != o.sumPrice) throw new Err(7026, "amount check failed");
        if (o.useBeans && u.burrencyBeans < o.beans) throw new Err(7013, "not enough beans");
        return true;
    }

    Object balancePay(User u) {
        validate(u);
        Order o = u.pending;
        if (u.balance < due(o)) throw new Err(7026, "balance too low");
        u.balance -= due(o);
        settle(o);
        return true;
    }

    void settle(Order o) {
        User u = o.user;
        if (o.useBeans) u.burrencyBeans = Math.max(0, u.burrencyBeans - o.beans);
        u.burrencyBeans += o.sumBeans;
        u.owedFee = Math.max(0, u.owedFee - o.occupyFee);
        o.curState = 1;
        if (u.pending == o) u.pending = null;
    }

    Payment prepay(User u, Order o, int amount, int platform) {
        if (platform != WX && platform != ALI && platform != UNIONPAY) throw new Err(7025, "unknown pay platform");
        Payment p = new Payment();
        p.tradeNo = now("yyyyMMddHHmmss") + String.format("%06d", ++tradeSeq);
        p.user = u;
        p.order = o;
        p.amount = amount;
        payments.add(p);
        return p;
    }

    /** The provider's confirmation: by trade number, else the newest open payment of an order id, else the newest. */
    Object confirm(String tradeNo, String orderId) {
        Payment found = null;
        for (Payment p : payments)
            if (tradeNo != null ? p.tradeNo.equals(tradeNo.replaceFirst("^wx", ""))
                    : open(p) && (orderId == null || p.order != null && orderId.equals(p.order.orderId))) found = p;
        if (found == null) throw new Err(7008, "no such payment");
        if (!open(found)) throw new Err(7026, "already paid");
        found.paid = true;
        if (found.order == null) found.user.balance += found.amount;
        else settle(found.order);
        return map("tradeNo", found.tradeNo, "amount", found.amount, "orderId", found.order == null ? null : found.order.orderId,
                "balance", found.user.balance, "burrencyBeans", found.user.burrencyBeans);
    }

    static boolean open(Payment p) {
        return !p.paid && (p.order == null || p.order.curState == 0 || p.order.curState == 9);
    }

    Order order(String orderId) {
        for (Order o : orders) if (o.orderId.equals(orderId)) return o;
        throw new Err(7008, "no such order");
    }

    Order own(User u, String orderId) {
        Order o = order(orderId);
        if (o.user != u) throw new Err(7008, "not your order");
        return o;
    }

    /** The kitchen puts a paid order into a numbered box; minutesAgo backdates it for the overtime fee. */
    Object ready(String orderId, String box, int minutesAgo) {
        Order o = order(orderId);
        if (o.curState < 1 || o.curState > 3) throw new Err(5000, "order not paid or already boxed");
        for (int n = 1; empty(box); n++) {
            box = "" + n;
            for (Order x : orders) if (x.curState == 4 && x.res == o.res && x.box.equals(box)) box = null;
        }
        o.box = box;
        o.curState = 4;
        o.readyAt = System.currentTimeMillis() - minutesAgo * 60000L;
        return o;
    }

    Object openBox(User u, String orderId) {
        Order o = own(u, orderId);
        if (o.curState != 4) return false;
        long over = (System.currentTimeMillis() - o.readyAt) / 60000 - num(o.res, "overtimeThreshold");
        if (over > 0) {
            int fee = (int) over * num(o.res, "overtimeFeeRate"), limit = num(o.res, "overtimeFeeLimit");
            u.owedFee += limit > 0 ? Math.min(fee, limit) : fee;
        }
        o.curState = 5;
        return true;
    }

    Object history(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) if (o.user == u) list.add(o);
        Collections.reverse(list);
        return list;
    }

    Object untaken(User u) {
        int n = 0;
        for (Order o : orders) if (o.user == u && o.curState == 4) n++;
        return n;
    }

    // ---- helpers ----

    static boolean inHours(String hours) {
        String[] p = hours == null ? new String[0] : hours.split("-");
        return p.length == 2 && inTime(p[0], p[1]);
    }

    static boolean inTime(String start, String end) {
        LocalTime s = LocalTime.parse(start.trim()), e = LocalTime.parse(end.trim());
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        return s.isAfter(e) ? !now.isBefore(s) || !now.isAfter(e) : !now.isBefore(s) && !now.isAfter(e);
    }

    static String now(String format) { return new SimpleDateFormat(format).format(new Date()); }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    static boolean empty(String s) { return s == null || s.isEmpty(); }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    static int num(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsInt();
    }

    static double dbl(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsDouble();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
