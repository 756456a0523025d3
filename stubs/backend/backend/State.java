// Stand-in for the app's backend server: its in-memory data (users, sessions, codes, cart, orders, money, ...),
// seeded from stubs/backend/seed.json; written from the app's calls, not the real server's code.
package backend;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class State {

    public static class Store {
        public String id, kind, name, address, city, phone, lat, lng, video, image, browseNo, ownerId, deliveryType, freight, freeOver;
    }

    public static class Line {
        public String id, storeId, name, describe, image, imageMin, cabinetsName, isShow, arrivalTime, arrivalTime1, arrivalTime2, selfLiftAddress, selfLiftPhone;
    }

    public static class Goods {
        public String id, storeId, lineId, detailType, status, name, nameEnglish, price, marketPrice, company, image, describe, stock, thumbs;
        public String specification, brand, placeOrigin, winery, years, alcoholContent, capacity, grapeVariety, grapePickingYear, grade, expressWay, lable, deliveryAddress;
        public boolean deleted;
        public Set<String> likedBy = new HashSet<>();
    }

    public static class Video {
        public String id, name, readNumber, video, thumb;
    }

    public static class Home {
        public String topImage, leftImage, rightImage, countdownTitle, countdownHours, experienceStoreId;
    }

    public static class Reason {
        public String reason, attribution;
    }

    public static class Address {
        public String id, name, phone, area, info;
        public boolean def;
    }

    public static class Bank {
        public String cardNumber, cardName, cardTrueName, cardPhone, cardBranch;
    }

    public static class User {
        public String id, phone, password, payPwd = "", registerType = "0", openId = "", nikeName = "", path = "";
        public String type = "0", grade = "0", storeType = "0", isClick = "3", reason = "", storeId = "", mobile = "";
        public String verify = "", token = "", isBuy = "0", distName = "", distPhone = "";
        public BigDecimal balance = BigDecimal.ZERO;
        public Bank bank;
        public List<Address> addresses = new ArrayList<>();
        public Map<String, Integer> cart = new LinkedHashMap<>();
    }

    public static class OrderGoods {
        public String goodsId, name, company, detailType, image;
        public BigDecimal price;
        public int number;
    }

    public static class Order {
        public String id, orderNo, userId, storeId, lineId = "", type, distributionType, status = "0";
        public String statusRefundCheck = "0", saleStatus = "0", orderType = "1", remarks = "";
        public List<OrderGoods> goods = new ArrayList<>();
        public BigDecimal goodsMoney = BigDecimal.ZERO, freight = BigDecimal.ZERO, totalMoney = BigDecimal.ZERO;
        public long addTime, payTime, deliverTime, collectTime;
        public String expressName = "", expressNumber = "", trueName = "", phone = "", addRess = "", distName = "", distPhone = "";
        public String payType = "", refundType = "", refundReason = "", refundExplain = "", refundIds = "", refundOrderNo = "";
        public String returnExpressName = "", returnExpressNumber = "";
        public BigDecimal returnMoney = BigDecimal.ZERO;
        public long returnTime, returnTimeEnd, refundStateTime;
        public boolean cancelled;
    }

    public static class Withdrawal {
        public String id, orderNo, userId, status = "0", reason = "", cardName, cardNumber;
        public BigDecimal money;
        public long addTime;
    }

    public static class Capital {
        public String id, userId, yuanyou;
        public BigDecimal money;
        public long addTime;
    }

    public static class Application {
        public String id, userId, type, longitude, latitude, areaId, name, detailedAddress, contactName, contactPhone, businessLicenseId;
        public long addTime;
    }

    private static class SeedOrder {
        String userId, status, distributionType, hoursAgo;
        List<List<String>> goods;
    }

    private static class Seed {
        List<Store> stores;
        List<Line> lines;
        List<Goods> goods;
        List<Video> videos;
        Home home;
        Map<String, List<Reason>> reasons;
        List<User> users;
        List<SeedOrder> orders;
    }

    public final Map<String, Store> stores = new LinkedHashMap<>();
    public final Map<String, Line> lines = new LinkedHashMap<>();
    public final Map<String, Goods> goods = new LinkedHashMap<>();
    public final List<Video> videos;
    public final Home home;
    public final Map<String, List<Reason>> reasons;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    public final List<Capital> capitals = new ArrayList<>();
    public final List<Application> applications = new ArrayList<>();
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 1000;

    State(String seedPath) throws Exception {
        Seed s;
        try (Reader r = new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8)) {
            s = Backend.GSON.fromJson(r, Seed.class);
        }
        for (Store st : s.stores) {
            stores.put(st.id, st);
        }
        for (Line l : s.lines) {
            lines.put(l.id, l);
        }
        for (Goods g : s.goods) {
            g.likedBy = new HashSet<>();
            goods.put(g.id, g);
        }
        videos = s.videos;
        home = s.home;
        reasons = s.reasons;
        for (User u : s.users) {
            User n = new User();
            n.id = u.id;
            n.phone = u.phone;
            n.mobile = u.phone;
            n.password = u.password;
            n.payPwd = u.payPwd == null ? "" : u.payPwd;
            n.nikeName = u.nikeName;
            n.type = u.type;
            n.grade = u.grade;
            n.storeType = u.storeType;
            n.isClick = u.isClick;
            n.storeId = u.storeId;
            n.balance = u.balance == null ? BigDecimal.ZERO : u.balance;
            if (u.addresses != null) {
                for (Address a : u.addresses) {
                    a.id = newId();
                    a.def = n.addresses.isEmpty();
                    n.addresses.add(a);
                }
            }
            users.put(n.id, n);
        }
        for (SeedOrder so : s.orders) {
            User u = users.get(so.userId);
            Map<String, Integer> items = new LinkedHashMap<>();
            for (List<String> gl : so.goods) {
                items.put(gl.get(0), Integer.parseInt(gl.get(1)));
            }
            Order o = newOrder(u, "1", so.distributionType, items, now() - Long.parseLong(so.hoursAgo) * 3600000L);
            o.status = so.status;
            o.payType = "2";
            if (!"0".equals(so.status)) {
                o.payTime = o.addTime + 60000L;
            }
            if ("2".equals(so.status) || "3".equals(so.status)) {
                o.deliverTime = o.addTime + 3600000L;
                o.expressName = "顺丰速运";
                o.expressNumber = "SF" + o.orderNo.substring(o.orderNo.length() - 8);
            }
            if ("3".equals(so.status)) {
                o.collectTime = o.addTime + 24 * 3600000L;
            }
        }
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public User auth(String userId, String verify, String token) {
        User u = userId == null ? null : users.get(userId);
        if (u == null || u.verify.isEmpty() || !u.verify.equals(verify) || !u.token.equals(token)) {
            return null;
        }
        return u;
    }

    public User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** Issues a fresh session (verify + token) for the user. */
    public void signIn(User u) {
        u.verify = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        u.token = UUID.randomUUID().toString().replace("-", "");
    }

    public User newUser(String phone, String password) {
        User u = new User();
        u.id = newId();
        u.phone = phone == null ? "" : phone;
        u.mobile = u.phone;
        u.password = password;
        u.nikeName = u.phone.length() >= 4 ? "用户" + u.phone.substring(u.phone.length() - 4) : "用户" + u.id;
        users.put(u.id, u);
        return u;
    }

    /** An order of the given goods (goodsId -> number) for the user, status "0" (unpaid). */
    public Order newOrder(User u, String type, String distributionType, Map<String, Integer> items, long when) {
        Order o = new Order();
        o.id = newId();
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(when)) + o.id;
        o.userId = u.id;
        o.type = type;
        o.distributionType = distributionType;
        o.addTime = when;
        for (Map.Entry<String, Integer> e : items.entrySet()) {
            Goods g = goods.get(e.getKey());
            OrderGoods og = new OrderGoods();
            og.goodsId = g.id;
            og.name = g.name;
            og.company = g.company;
            og.detailType = g.detailType;
            og.image = g.image;
            og.price = new BigDecimal(g.price);
            og.number = e.getValue();
            o.goods.add(og);
            o.goodsMoney = o.goodsMoney.add(og.price.multiply(BigDecimal.valueOf(og.number)));
            if (o.storeId == null) {
                o.storeId = g.storeId;
                o.lineId = g.lineId == null ? "" : g.lineId;
            }
        }
        if (!o.lineId.isEmpty()) {
            o.orderType = "0";
        }
        if ("0".equals(distributionType)) {
            Address a = defaultAddress(u);
            if (a != null) {
                o.trueName = a.name;
                o.phone = a.phone;
                o.addRess = a.area + a.info;
            }
            Map<String, List<String>> byStore = new LinkedHashMap<>();
            for (OrderGoods og : o.goods) {
                byStore.computeIfAbsent(goods.get(og.goodsId).storeId, k -> new ArrayList<>()).add(og.goodsId + "*" + og.number);
            }
            for (Map.Entry<String, List<String>> e : byStore.entrySet()) {
                Object[] f = freight(e.getKey(), items(String.join(";", e.getValue())), a);
                o.freight = o.freight.add((BigDecimal) f[1]);
            }
        } else {
            o.distName = u.distName;
            o.distPhone = u.distPhone;
        }
        o.totalMoney = o.goodsMoney.add(o.freight).setScale(2, RoundingMode.HALF_UP);
        orders.put(o.id, o);
        return o;
    }

    /** "id*num;id*num" -> ordered map. */
    public Map<String, Integer> items(String data) {
        Map<String, Integer> m = new LinkedHashMap<>();
        if (data == null) {
            return m;
        }
        for (String part : data.split(";")) {
            String[] kv = part.split("\\*");
            if (kv.length == 2 && goods.containsKey(kv[0].trim())) {
                int n = Integer.parseInt(kv[1].trim());
                if (n > 0) {
                    m.merge(kv[0].trim(), n, Integer::sum);
                }
            }
        }
        return m;
    }

    /**
     * Delivery of a store's goods to an address: {distributionType, freight}. The store's deliveryType
     * ("0" same city, "1" express, "2" logistics) applies when the address lies in the store's city;
     * otherwise same-city stores can't deliver ("-2") and the others are out of range ("3"/"4").
     * Freight is the store's, free from freeOver on.
     */
    public Object[] freight(String storeId, Map<String, Integer> items, Address a) {
        Store st = stores.get(storeId);
        BigDecimal money = BigDecimal.ZERO;
        for (Map.Entry<String, Integer> e : items.entrySet()) {
            Goods g = goods.get(e.getKey());
            money = money.add(new BigDecimal(g.price).multiply(BigDecimal.valueOf(e.getValue())));
            if (st == null) {
                st = stores.get(g.storeId);
            }
        }
        if (st == null) {
            return new Object[]{"1", BigDecimal.ZERO};
        }
        String city = st.city.replace("市", "");
        boolean inCity = a != null && (a.area + a.info).contains(city);
        String type = st.deliveryType;
        if (!inCity && a != null) {
            if ("0".equals(type)) {
                return new Object[]{"-2", BigDecimal.ZERO};
            }
        }
        BigDecimal f = new BigDecimal(st.freight);
        BigDecimal free = new BigDecimal(st.freeOver);
        if (free.signum() > 0 && money.compareTo(free) >= 0) {
            f = BigDecimal.ZERO;
        }
        return new Object[]{type, f.setScale(2, RoundingMode.HALF_UP)};
    }

    public Address defaultAddress(User u) {
        for (Address a : u.addresses) {
            if (a.def) {
                return a;
            }
        }
        return u.addresses.isEmpty() ? null : u.addresses.get(0);
    }

    public void capital(User u, String what, BigDecimal money) {
        Capital c = new Capital();
        c.id = newId();
        c.userId = u.id;
        c.yuanyou = what;
        c.money = money;
        c.addTime = now();
        capitals.add(0, c);
    }

    /** The merchant who owns the order's store, or null. */
    public User owner(Order o) {
        Store st = stores.get(o.storeId);
        return st == null || st.ownerId == null ? null : users.get(st.ownerId);
    }

    /** Moves an order's refund/return to a state code (the merchant side of the flow, which the app has no screen for). */
    public void setRefundState(String orderId, String code) {
        Order o = orders.get(orderId);
        o.statusRefundCheck = code;
        o.refundStateTime = now();
        if (code.equals("9") || code.equals("15") || code.equals("23")) {
            o.returnTimeEnd = o.refundStateTime;
            User u = users.get(o.userId);
            u.balance = u.balance.add(o.returnMoney);
            capital(u, "订单退款 " + o.orderNo, o.returnMoney);
            User m = owner(o);
            if (m != null && o.collectTime != 0) {
                m.balance = m.balance.subtract(o.returnMoney);
                capital(m, "订单退款 " + o.orderNo, o.returnMoney.negate());
            }
        } else if (code.equals("8") || code.equals("16") || code.equals("17") || code.equals("24") || code.equals("25")) {
            o.returnTimeEnd = o.refundStateTime;
        }
    }

    /**
     * Wall-clock time. Read through Date, not System.currentTimeMillis(): under Robolectric the sandbox rewrites
     * that call in loaded classes to its own paused clock.
     */
    static long now() {
        return new Date().getTime();
    }

    static String time(long t) {
        return t == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
