// Stand-in for the app's backend server: the merchant side (store orders, shipping, goods on/off shelf, customers,
// order count) and the merchant / experience-hall applications; written from the app's calls, not the real server's code.
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.map;
import static backend.Backend.no;
import static backend.Backend.ok;

class MerchantApi {

    static void register(Backend b) {
        final State s = b.state;

        b.route("/app/buyer/sell_order_list.htm", (p, u) -> {
            OrderApi.expire(s);
            String status = p.getOrDefault("status", "");
            List<Object> list = new ArrayList<>();
            for (State.Order o : OrderApi.newestFirst(s)) {
                if (u.storeId.isEmpty() || !u.storeId.equals(o.storeId) || o.cancelled || (!status.isEmpty() && !status.equals(o.status))) {
                    continue;
                }
                list.add(map("id", o.id, "distributionType", o.distributionType, "orderNo", o.orderNo,
                        "time", String.valueOf(OrderApi.minutesLeft(o)), "totalMoney", State.money(o.totalMoney), "status", o.status,
                        "freight", State.money(o.freight), "addTime", State.time(o.addTime), "goodsList", OrderApi.goodsList(o)));
            }
            return ok("list", GoodsApi.page(list, p.get("page")));
        });

        b.route("/app/buyer/order_deliver.htm", (p, u) -> {
            State.Order o = s.orders.get(p.getOrDefault("id", ""));
            if (o == null || o.cancelled || u.storeId.isEmpty() || !u.storeId.equals(o.storeId)) {
                return no("订单不存在");
            }
            if (!o.status.equals("1")) {
                return no("订单不是待发货状态");
            }
            if (o.statusRefundCheck.equals("5") || o.statusRefundCheck.equals("6") || o.statusRefundCheck.equals("7")) {
                return no("订单退款处理中，不能发货");
            }
            String name = p.getOrDefault("expressName", "").trim(), number = p.getOrDefault("expressNumber", "").trim();
            if (o.distributionType.equals("0") && (name.isEmpty() || number.isEmpty())) {
                return no("请填写快递公司和快递单号");
            }
            o.expressName = name;
            o.expressNumber = number;
            o.status = "2";
            o.deliverTime = State.now();
            return ok("msg", "发货成功");
        });

        b.route("/app/buyer/get_number.htm", (p, u) -> {
            int n = 0;
            for (State.Order o : s.orders.values()) {
                if (!u.storeId.isEmpty() && u.storeId.equals(o.storeId) && !o.cancelled && o.status.equals("1")) {
                    n++;
                }
            }
            return ok("dczNumber", String.valueOf(n));
        });

        b.route("/app/buyer/business_customer_statistics.htm", (p, u) -> {
            Map<String, Object[]> byBuyer = new LinkedHashMap<>();
            BigDecimal total = BigDecimal.ZERO;
            for (State.Order o : OrderApi.newestFirst(s)) {
                if (u.storeId.isEmpty() || !u.storeId.equals(o.storeId) || o.payTime == 0 || o.cancelled) {
                    continue;
                }
                Object[] row = byBuyer.computeIfAbsent(o.userId, k -> new Object[]{0, BigDecimal.ZERO, o.payTime});
                row[0] = (Integer) row[0] + 1;
                row[1] = ((BigDecimal) row[1]).add(o.totalMoney);
                total = total.add(o.totalMoney);
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Object[]> e : byBuyer.entrySet()) {
                State.User c = s.users.get(e.getKey());
                list.add(map("name", c.nikeName, "totalCount", String.valueOf(e.getValue()[0]),
                        "totalMoney", State.money((BigDecimal) e.getValue()[1]), "time", State.time((Long) e.getValue()[2])));
            }
            return ok("totalUserNumber", String.valueOf(byBuyer.size()), "totalSaleMoney", State.money(total),
                    "list", GoodsApi.page(list, p.get("page")));
        });

        b.route("/app/buyer/update_goods.htm", (p, u) -> {
            State.Goods g = own(s, u, p.get("id"));
            if (g == null) {
                return no("商品不存在");
            }
            // "0" on the shelf, "1" in the warehouse waiting to go on it, "2" taken off it
            g.status = g.status.equals("0") ? "2" : "0";
            return ok("msg", g.status.equals("0") ? "上架成功" : "下架成功");
        });

        b.route("/app/buyer/del_goods.htm", (p, u) -> {
            State.Goods g = own(s, u, p.get("id"));
            if (g == null) {
                return no("商品不存在");
            }
            g.deleted = true;
            for (State.User x : s.users.values()) {
                x.cart.remove(g.id);
            }
            return ok("msg", "删除成功");
        });

        b.route("/app/buyer/application_for_admission.htm", (p, u) -> {
            String type = p.getOrDefault("type", "");
            if (!(type.equals("1") || type.equals("2"))) {
                return no("申请类型错误");
            }
            if (u.isClick.equals("1")) {
                return no("申请审核中，请勿重复提交");
            }
            if (!u.type.equals("0")) {
                return no("已入驻，无需再次申请");
            }
            State.Application a = new State.Application();
            a.id = s.newId();
            a.userId = u.id;
            a.type = type;
            a.longitude = p.getOrDefault("longitude", "");
            a.latitude = p.getOrDefault("latitude", "");
            a.areaId = p.getOrDefault("areaId", "");
            a.name = p.getOrDefault("name", "").trim();
            a.detailedAddress = p.getOrDefault("detailedAddress", "").trim();
            a.contactName = p.getOrDefault("contactName", "").trim();
            a.contactPhone = p.getOrDefault("contactPhone", "").trim();
            a.businessLicenseId = p.getOrDefault("businessLicenseId", "");
            if (a.name.isEmpty() || a.detailedAddress.isEmpty() || a.contactName.isEmpty()) {
                return no("请填写完整信息");
            }
            if (!a.contactPhone.matches("1\\d{10}")) {
                return no("请输入正确的联系电话");
            }
            if (!s.uploads.containsKey(a.businessLicenseId)) {
                return no("请上传营业执照");
            }
            a.addTime = State.now();
            s.applications.add(a);
            u.storeType = type;
            u.isClick = "1";
            u.reason = "";
            return ok("msg", "申请已提交，请等待审核");
        });
    }

    private static State.Goods own(State s, State.User u, String id) {
        State.Goods g = id == null ? null : s.goods.get(id);
        return g == null || g.deleted || u.storeId.isEmpty() || !u.storeId.equals(g.storeId) ? null : g;
    }
}
