// Stand-in for the app's backend server: home page, stores, group-buy lines, goods, likes, videos and the goods
// HTML pages; written from the app's calls, not the real server's code.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.Backend.img;
import static backend.Backend.map;
import static backend.Backend.no;
import static backend.Backend.ok;

class GoodsApi {

    static final int PAGE = 10;

    static void register(Backend b) {
        final State s = b.state;

        b.route("/app/v1/index_info.htm", (p, u) -> {
            State.Home h = s.home;
            long end = State.now() + Long.parseLong(h.countdownHours) * 3600000L;
            List<Object> lineAds = new ArrayList<>();
            for (State.Line l : s.lines.values()) {
                lineAds.add(map("id", l.id, "image", img(l.image), "name", l.name, "isShow", l.isShow));
            }
            List<Object> lineGoods = new ArrayList<>();
            for (State.Goods g : s.goods.values()) {
                if (onSale(g) && !g.lineId.isEmpty()) {
                    lineGoods.add(map("id", g.id, "name", g.name, "image", img(g.image), "price", g.price,
                            "recommendDes", g.describe, "company", g.company, "detailType", g.detailType, "goodsLineId", g.lineId));
                }
            }
            List<Object> business = new ArrayList<>();
            for (State.Store st : s.stores.values()) {
                if (st.kind.equals("bonded")) {
                    List<Object> list = new ArrayList<>();
                    for (State.Goods g : s.goods.values()) {
                        if (onSale(g) && g.storeId.equals(st.id)) {
                            list.add(map("id", g.id, "image", img(g.image), "name", g.name, "price", g.price,
                                    "company", g.company, "detailType", g.detailType));
                        }
                    }
                    business.add(map("id", st.id, "name", st.name, "image", img(st.image), "list", list));
                }
            }
            State.Store exp = s.stores.get(h.experienceStoreId);
            return ok("ad", map("topImage", img(h.topImage), "leftImage", img(h.leftImage), "rightImage", img(h.rightImage)),
                    "countdown", map("title", h.countdownTitle, "endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(end))),
                    "goodsLineAdList", lineAds, "goodsLineList", lineGoods, "businessGoodsList", business,
                    "experienceAd", map("id", exp.id, "image", img(exp.image)));
        });

        b.route("/app/v1/index_goods_list_no_cabinets.htm", (p, u) -> {
            List<Object> list = new ArrayList<>();
            for (State.Goods g : s.goods.values()) {
                if (onSale(g) && g.lineId.isEmpty()) {
                    list.add(map("name", g.name, "id", g.id, "image", img(g.image), "price", g.price,
                            "company", g.company, "detailType", g.detailType));
                }
            }
            return ok("list", page(list, p.get("page")));
        });

        b.route("/app/v1/goods_list.htm", (p, u) -> {
            // type "bsc": the bonded stores' goods; "tc": the same-city goods, those of the business stores
            String kind = "bsc".equals(p.get("type")) ? "bonded" : "tc".equals(p.get("type")) ? "business" : "";
            List<Object> list = new ArrayList<>();
            for (State.Goods g : s.goods.values()) {
                State.Store st = s.stores.get(g.storeId);
                if (onSale(g) && g.lineId.isEmpty() && st.kind.equals(kind)) {
                    list.add(map("price", g.price, "name", g.name, "id", g.id, "company", g.company, "image", img(g.image),
                            "detailType", g.detailType, "goodsDescribe", g.describe));
                }
            }
            return ok("list", page(list, p.get("page")));
        });

        b.route("/app/business_list.htm", (p, u) -> {
            List<Object> list = new ArrayList<>();
            for (State.Store st : s.stores.values()) {
                if (st.kind.equals("bonded")) {
                    list.add(map("name", st.name, "id", st.id, "imageMaster", img(st.image), "browseNo", st.browseNo));
                }
            }
            return ok("list", list);
        });

        b.route("/app/experience_store_list.htm", (p, u) -> {
            String[] ll = p.getOrDefault("startLogLat", "").split(",");
            List<State.Store> stores = new ArrayList<>();
            for (State.Store st : s.stores.values()) {
                if (st.kind.equals("experience")) {
                    stores.add(st);
                }
            }
            final double lng = ll.length == 2 ? parse(ll[0]) : 0, lat = ll.length == 2 ? parse(ll[1]) : 0;
            stores.sort((x, y) -> Double.compare(metres(lat, lng, x), metres(lat, lng, y)));
            List<Object> list = new ArrayList<>();
            for (State.Store st : stores) {
                list.add(map("longitude", st.lng, "latitude", st.lat, "city", st.city, "name", st.name, "id", st.id,
                        "storeImageList", img(st.image) + "," + img(st.image + "_2"), "imageMaster", img(st.image),
                        "address", st.address, "distance", lat == 0 && lng == 0 ? "" : String.valueOf(Math.round(metres(lat, lng, st))),
                        "phone", st.phone));
            }
            return ok("list", page(list, p.get("page")));
        });

        b.route("/app/goods_line_list.htm", (p, u) -> {
            List<Object> list = new ArrayList<>();
            for (State.Line l : s.lines.values()) {
                list.add(map("imagePath", img(l.image), "name", l.name, "describe", l.describe, "id", l.id,
                        "imagePathMin", img(l.imageMin), "arrivalTime", l.arrivalTime, "cabinetsName", l.cabinetsName,
                        "isShow", l.isShow, "arrivalTime1", l.arrivalTime1, "arrivalTime2", l.arrivalTime2));
            }
            return ok("list", list);
        });

        b.route("/app/goods_list_cabinets.htm", (p, u) -> {
            State.Line l = s.lines.get(p.getOrDefault("lineId", ""));
            if (l == null) {
                return no("团购线不存在");
            }
            List<Object> list = new ArrayList<>();
            for (State.Goods g : s.goods.values()) {
                if (onSale(g) && g.lineId.equals(l.id)) {
                    list.add(map("id", g.id, "name", g.name, "nameEnglish", g.nameEnglish, "describe", g.describe,
                            "imageSingle", img(g.image), "marketPrice", g.marketPrice, "goodPrice", g.price, "company", g.company));
                }
            }
            return ok("lineName", l.name, "selfLiftAddress", l.selfLiftAddress, "selfLiftPhone", l.selfLiftPhone, "list", list);
        });

        b.route("/app/goods_list_by_store.htm", (p, u) -> {
            State.Store st = s.stores.get(p.getOrDefault("storeId", ""));
            if (st == null) {
                return no("店铺不存在");
            }
            String status = p.getOrDefault("status", "0");
            List<Object> list = new ArrayList<>();
            for (State.Goods g : s.goods.values()) {
                if (!g.deleted && g.storeId.equals(st.id) && g.lineId.isEmpty() && g.status.equals(status)) {
                    list.add(map("price", g.price, "name", g.name, "id", g.id, "company", g.company, "imageSingle", img(g.image),
                            "imageMain", img(g.image), "detailType", g.detailType, "goodsDescribe", g.describe, "totalStock", g.stock));
                }
            }
            String distance = "";
            String lat = p.getOrDefault("latitude", ""), lng = p.getOrDefault("longitude", "");
            // 0,0 is the app's "no location fix"
            if (!lat.isEmpty() && !lng.isEmpty() && !Double.isNaN(parse(lat)) && !Double.isNaN(parse(lng))
                    && !(parse(lat) == 0 && parse(lng) == 0)) {
                distance = String.valueOf(Math.round(metres(parse(lat), parse(lng), st)));
            }
            return ok("storeName", st.name, "imageStore", img(st.image), "video", st.video, "detailedAddress", st.address,
                    "distance", distance, "longitude", st.lng, "latitude", st.lat, "city", st.city, "contactPhone", st.phone,
                    "list", page(list, p.get("page")));
        });

        b.route("/app/goods_detail.htm", (p, u) -> {
            State.Goods g = s.goods.get(p.getOrDefault("id", ""));
            if (g == null || g.deleted) {
                return no("商品不存在");
            }
            State.User me = s.auth(p.get("userId"), p.get("verify"), p.get("token"));
            State.Store st = s.stores.get(g.storeId);
            State.Line l = s.lines.get(g.lineId);
            String images = img(g.image) + "," + img(g.image + "_2");
            return ok("isThumbsUp", me != null && g.likedBy.contains(me.id) ? "1" : "0", "thumbsUpNumber", likes(g),
                    "price", g.price, "company", g.company, "goodName", g.name, "goodNameEnglish", g.nameEnglish,
                    "mainPath", images, "masterPath", images, "storeName", st.name, "storeId", st.id,
                    "selfLiftingAddress", l != null ? l.selfLiftAddress : st.address, "selfLiftingPhone", l != null ? l.selfLiftPhone : st.phone,
                    "expressWay", g.expressWay, "lable", g.lable, "deliveryAddress", g.deliveryAddress,
                    "specification", g.specification, "brand", g.brand, "placeOrigin", g.placeOrigin, "winery", g.winery,
                    "years", g.years, "alcoholContent", g.alcoholContent, "capacity", g.capacity, "grapeVariety", g.grapeVariety,
                    "grapePickingYear", g.grapePickingYear, "grade", g.grade,
                    "url", "http://app.shop.example/app/goods_html_detail.htm?id=" + g.id, "lineId", g.lineId);
        });

        b.route("/app/buyer/goods_like.htm", (p, u) -> {
            State.Goods g = s.goods.get(p.getOrDefault("id", ""));
            if (g == null || g.deleted) {
                return no("商品不存在");
            }
            if (!g.likedBy.remove(u.id)) {
                g.likedBy.add(u.id);
            }
            return ok("msg", g.likedBy.contains(u.id) ? "点赞成功" : "已取消点赞", "thumbsUpNumber", likes(g));
        });

        b.route("/app/video_data_list.htm", (p, u) -> {
            List<Object> list = new ArrayList<>();
            for (State.Video v : s.videos) {
                list.add(map("name", v.name, "readNumber", v.readNumber, "path", "http://app.shop.example/video/" + v.video + ".mp4",
                        "defaultPath", img(v.thumb), "id", v.id));
            }
            return ok("list", page(list, p.get("page")));
        });

        b.route("/app/goods_details.htm", (p, u) -> goodsPage(s, p));
        b.route("/app/goods_html_detail.htm", (p, u) -> goodsPage(s, p));
    }

    private static Object goodsPage(State s, Map<String, String> p) {
        State.Goods g = s.goods.get(p.getOrDefault("id", ""));
        if (g == null) {
            return Backend.html("商品不存在", "<p>商品不存在</p>");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<h3>").append(Backend.esc(g.name)).append("</h3><p>").append(Backend.esc(g.nameEnglish)).append("</p>")
                .append("<p>¥").append(g.price).append("/").append(Backend.esc(g.company)).append("</p>")
                .append("<p>").append(Backend.esc(g.describe)).append("</p><table>");
        String[][] rows = {{"规格", g.specification}, {"品牌", g.brand}, {"产地", g.placeOrigin}, {"酒庄", g.winery},
                {"年份", g.years}, {"酒精度", g.alcoholContent}, {"容量", g.capacity}, {"葡萄品种", g.grapeVariety},
                {"采摘年份", g.grapePickingYear}, {"等级", g.grade}};
        for (String[] r : rows) {
            if (r[1] != null && !r[1].isEmpty()) {
                sb.append("<tr><td>").append(r[0]).append("</td><td>").append(Backend.esc(r[1])).append("</td></tr>");
            }
        }
        sb.append("</table><img src=\"").append(img(g.image)).append("\" width=\"100%\">");
        return Backend.html(g.name, sb.toString());
    }

    static boolean onSale(State.Goods g) {
        return !g.deleted && g.status.equals("0");
    }

    static String likes(State.Goods g) {
        return String.valueOf(Integer.parseInt(g.thumbs) + g.likedBy.size());
    }

    /** One page (1-based, PAGE rows) of a list; a missing page param means the whole list. */
    static <T> List<T> page(List<T> all, String page) {
        if (page == null || page.isEmpty()) {
            return all;
        }
        int n = Math.max(1, (int) parse(page));
        int from = Math.min(all.size(), (n - 1) * PAGE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    static double parse(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static double metres(double lat, double lng, State.Store st) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(st.lat));
        double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(st.lng) - lng);
        double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
