// Part of the stand-in for the app's backend, which can't be had here (see StubServer).
package stubserver;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Orders: the incoming offer, the grab list, the order in progress, cancelling, fee settlement, rating, history. */
public class OrderActions {
    /** An offer lapses (back to the grab list) after this many seconds; the app counts them down. */
    static final int OFFER_SECONDS = 30, PAGE = 5;
    static final double START_FEE = 39, START_KM = 10, KM_FEE = 3, FREE_WAIT = 10, WAIT_FEE = 1;
    static final String RULES = "起步价39元（含10公里），超出部分每公里3元；等候10分钟内免费，超出部分每分钟1元。";
    static final String[] REASONS = {"乘客联系不上", "乘客要求取消", "乘客位置太远", "车辆或证件问题", "其他原因"};
    /** Rating tags; a tag's id is its index + 1. */
    static final String[] TAGS = {"乘客很友善", "准时上车", "文明礼貌", "路线熟悉", "醉酒严重", "等候过久"};
    static final Map<String, String> STATUS = Map.of("open", "待接单", "offered", "派单中", "accepted", "已接单",
            "started", "代驾中", "settled", "已结算", "rated", "已评价", "cancelled", "已取消");
    static final Map<String, String> NEXT = Map.of("settled", "评价乘客", "rated", "查看订单详情", "cancelled", "查看取消说明");

    static void register(Map<String, Action> routes) {
        State.files.put("pay_ok.png", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPQ2xFDEmIY1TCqYfhqAAAB80IQlYWzGAAAAABJRU5ErkJggg=="));
        seed("13900000011", "国贸大厦", 39.9087, 116.4605, "首都机场T3航站楼", 30, 5, true);
        seed("13900000012", "三里屯太古里", 39.9336, 116.4543, "望京SOHO", 9.5, 12, false);
        seed("13900000013", "西单大悦城", 39.9110, 116.3737, "中关村", 12.3, 0, true);
        seed("13900000014", "王府井", 39.9149, 116.4106, "北京南站", 8, 15, true);
        seed("13900000015", "五道口", 39.9926, 116.3380, "回龙观", 14.6, 3, false);
        seed("13900000016", "朝阳公园", 39.9443, 116.4787, "通州万达", 18.2, 0, true);
        offer(seed("13900000017", "蓝色港湾", 39.9506, 116.4733, "亦庄", 22.4, 8, true), State.byPhone(State.SEED_PHONE));

        routes.put("dj_working/orderInfo", r -> {
            State.Account a = r.account();
            expireOffers();
            State.Order o = order(r.get("order_id"));
            Reply rep = Reply.of("order_id", o.id, "from", o.from, "to", o.to, "distance", distanceText(o, r),
                    "status_text", STATUS.get(o.status));
            if (o.status.equals("offered") && o.offeredTo.equals(a.id)) {
                return rep.put("phone", o.customerPhone.substring(0, 3) + "****" + o.customerPhone.substring(7))
                        .put("psid", o.info.get("psid")).put("time", secondsLeft(o)).ok();
            }
            if (!o.driverId.equals(a.id)) throw new Fail("订单已失效");
            boolean going = going(o);
            return rep.put("phone", o.customerPhone).put("time", "0")
                    .put("fee", going ? "结束代驾，结算费用" : NEXT.get(o.status))
                    .put("fee_click", going ? "FeiYongTjActivity?order_id=" + o.id : screen(o))
                    .put("cancel", going ? "取消订单" : "")
                    .put("cancel_click", going ? "CancelReasonActivity?order_id=" + o.id : "").ok();
        });
        routes.put("dj_working/agreeOrder", r -> {
            State.Order o = offered(r);
            o.status = "accepted";
            o.driverId = o.offeredTo;
            o.offeredTo = "";
            o.info.remove("psid");
            return Reply.of("msg", "接单成功，请尽快联系乘客", "order_id", o.id).ok();
        });
        routes.put("dj_working/refuseOrder", r -> {
            State.Order o = offered(r);
            o.refusedBy.add(o.offeredTo);
            o.status = "open";
            o.offeredTo = "";
            o.info.remove("psid");
            return Reply.of("msg", "已拒绝该订单").ok();
        });
        routes.put("dj_qingdanlist/index", r -> {
            State.Account a = r.account();
            expireOffers();
            List<State.Order> open = new ArrayList<>();
            for (State.Order o : State.orders.values())
                if (o.status.equals("open") && !o.refusedBy.contains(a.id)) open.add(o);
            open.sort(Comparator.comparingDouble((State.Order o) -> distance(o, r)).thenComparing(o -> Integer.valueOf(o.id)));
            List<Map<String, String>> rows = new ArrayList<>();
            for (State.Order o : r.page(open, PAGE)) {
                rows.add(Reply.of("order_id", o.id, "from", o.from, "to", o.to, "distance", distanceText(o, r),
                        "ctime", time(o.created)).data);
            }
            return Reply.of("count", "附近共" + open.size() + "单", "listnum", "" + open.size()).ok(rows);
        });
        routes.put("dj_working/jiedan", r -> {
            State.Account a = r.account();
            expireOffers();
            State.Order o = order(r.get("order_id"));
            if (!o.status.equals("open")) throw new Fail("手慢了，该订单已被抢走");
            o.status = "accepted";
            o.driverId = a.id;
            return Reply.of("msg", "抢单成功，请尽快联系乘客", "order_id", o.id).ok();
        });
        routes.put("dj_working/callOffIndex", r -> {
            State.Account a = r.account();
            going(r, a);
            int cancelled = 0;
            for (State.Order o : State.orders.values())
                if (o.driverId.equals(a.id) && o.status.equals("cancelled")) cancelled++;
            return Reply.of("content", "接单后无故取消订单会影响您的服务分，请如实选择取消原因。", "quxiao", "" + cancelled).ok(reasons());
        });
        routes.put("dj_working/callOff", r -> {
            State.Order o = going(r, r.account());
            if (r.get("select").isEmpty() && r.get("reason").isEmpty()) throw new Fail("请选择取消原因");
            o.status = "cancelled";
            o.info.put("cancel_select", r.get("select"));
            o.info.put("cancel_reason", r.get("reason"));
            return Reply.of("msg", "订单已取消").ok();
        });
        routes.put("dj_finish/setOrderCancleInfo", r -> {
            State.Order o = mine(r, r.account(), "accepted", "started", "cancelled");
            String why = o.info.getOrDefault("cancel_select", "") + " " + o.info.getOrDefault("cancel_reason", "");
            return Reply.of("title_first", "订单：" + o.from + " → " + o.to,
                    "title_second", o.status.equals("cancelled") ? "已取消，原因：" + why.trim() : "订单进行中，取消前请先与乘客沟通",
                    "title_third", "可选的取消原因：").ok(reasons());
        });
        routes.put("dj_fee_info/info", r -> {
            State.Order o = going(r, r.account());
            return fees(o).put("xianshang_pay_show", "1".equals(o.info.get("online")) ? "1" : "0").ok();
        });
        routes.put("dj_changestatus/changeStatus", r -> {
            State.Account a = r.account();
            State.Order o = going(r, a);
            boolean online = r.get("to_status").equals("51") && r.get("pay_type").equals("1");
            if (!online && !(r.get("to_status").equals("60") && r.get("pay_type").equals("2"))) throw new Fail("支付方式有误");
            if (online && !"1".equals(o.info.get("online"))) throw new Fail("该乘客不支持线上支付");
            double other = r.get("other_fee").isEmpty() ? 0 : number(r.get("other_fee"), "其他费用有误");
            double total = number(r.get("total_fee"), "费用合计有误");
            if (other < 0) throw new Fail("其他费用有误");
            if (Math.abs(total - base(o) - other) > 0.005) throw new Fail("费用合计有误，应为" + fmt(base(o) + other) + "元");
            o.status = "settled";
            o.info.put("other_fee", fmt(other));
            o.info.put("total_fee", fmt(total));
            o.info.put("pay_type", online ? "1" : "2");
            if (online) State.book(a, total, "订单收入", "income");
            return Reply.of("msg", "结算成功").ok();
        });
        routes.put("dj_finish/finishzhifu", r -> {
            State.Order o = mine(r, r.account(), "settled", "rated");
            List<Map<String, String>> tags = new ArrayList<>();
            for (int i = 0; i < TAGS.length; i++) tags.add(Reply.of("id", "" + (i + 1), "title", TAGS[i]).data);
            return Reply.of("img", "https://api.example/uploads/pay_ok.png", "total", o.info.get("total_fee") + "元",
                    "Title", "1".equals(o.info.get("pay_type")) ? "乘客已线上支付" : "已收取现金",
                    "smallTitle", "请对本次服务的乘客做出评价", "btn", "提交评价").ok(tags);
        });
        routes.put("dj_smallappinfo/putComment", r -> {
            State.Order o = mine(r, r.account(), "settled", "rated");
            if (o.status.equals("rated")) throw new Fail("该订单已评价");
            double stars = number(r.get("stars"), "请选择星级");
            if (stars < 1 || stars > 5) throw new Fail("请选择星级");
            List<String> titles = new ArrayList<>();
            for (String id : r.get("select").replaceAll("[\\[\\] ]", "").split(",")) {
                if (id.isEmpty()) continue;
                int i = id.matches("\\d+") ? Integer.parseInt(id) : 0;
                if (i < 1 || i > TAGS.length) throw new Fail("评价标签有误");
                titles.add(TAGS[i - 1]);
            }
            o.status = "rated";
            o.info.put("stars", fmt(stars));
            o.info.put("comment", r.get("comment"));
            o.info.put("tags", String.join(",", titles));
            return Reply.of("msg", "评价成功").ok();
        });
        routes.put("dj_finish/orderInfo", r -> {
            State.Order o = mine(r, r.account(), "settled", "rated");
            String stars = o.info.getOrDefault("stars", "");
            List<Map<String, String>> tags = new ArrayList<>();
            for (String t : o.info.getOrDefault("tags", "").split(",")) if (!t.isEmpty()) tags.add(Reply.of("title", t).data);
            double s = stars.isEmpty() ? 0 : Double.parseDouble(stars);
            return fees(o).put("total", o.info.get("total_fee")).put("otherFee", o.info.get("other_fee"))
                    .put("fee_url", "MoneyDetailActivity?_fname=tip&_msg=" + URLEncoder.encode(RULES, StandardCharsets.UTF_8))
                    .put("starts", stars).put("commen", o.info.getOrDefault("comment", ""))
                    .put("pingjia", s == 0 ? "未评价" : s >= 4 ? "非常满意" : s >= 3 ? "满意" : "不满意").ok(tags);
        });
        routes.put("dj_usercenter/orderList", r -> {
            State.Account a = r.account();
            List<State.Order> mine = new ArrayList<>();
            double sum = 0;
            for (State.Order o : State.orders.values()) {
                if (!o.driverId.equals(a.id)) continue;
                mine.add(o);
                if (o.info.containsKey("total_fee")) sum += Double.parseDouble(o.info.get("total_fee"));
            }
            mine.sort(Comparator.comparing((State.Order o) -> Integer.valueOf(o.id)).reversed());
            List<Map<String, String>> rows = new ArrayList<>();
            for (State.Order o : r.page(mine, PAGE)) {
                rows.add(Reply.of("_click", screen(o), "order_id", o.id, "ctime", time(o.created), "from", o.from, "to", o.to,
                        "status_text", STATUS.get(o.status), "total", o.info.containsKey("total_fee") ? o.info.get("total_fee") + "元" : "").data);
            }
            return Reply.of("count", "共" + mine.size() + "单", "income", "累计流水" + fmt(sum) + "元", "listnum", "" + mine.size()).ok(rows);
        });
    }

    /** A new open order from a customer, with the trip's length (km) and waiting time (minutes) that the fee rests on. */
    public static State.Order seed(String phone, String from, double lat, double lon, String to, double km, int wait, boolean online) {
        State.Order o = State.newOrder(phone);
        o.from = from;
        o.to = to;
        o.lat = String.valueOf(lat);
        o.lon = String.valueOf(lon);
        o.info.put("km", String.valueOf(km));
        o.info.put("wait", String.valueOf(wait));
        o.info.put("online", online ? "1" : "0");
        return o;
    }

    /** Offers an open order to one driver (the push that opens OrdersActivity); the offer is known by its psid. */
    public static String offer(State.Order o, State.Account a) {
        o.status = "offered";
        o.offeredTo = a.id;
        o.info.put("psid", State.nextId());
        o.info.put("offeredAt", String.valueOf(System.currentTimeMillis()));
        return o.info.get("psid");
    }

    static long secondsLeft(State.Order o) {
        return OFFER_SECONDS - (System.currentTimeMillis() - Long.parseLong(o.info.get("offeredAt"))) / 1000;
    }

    static void expireOffers() {
        for (State.Order o : State.orders.values()) {
            if (o.status.equals("offered") && secondsLeft(o) <= 0) {
                o.status = "open";
                o.offeredTo = "";
                o.info.remove("psid");
            }
        }
    }

    static State.Order order(String id) throws Fail {
        State.Order o = State.orders.get(id);
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    /** The order that the offer psid still offers to the caller. */
    static State.Order offered(Req r) throws Fail {
        State.Account a = r.account();
        expireOffers();
        for (State.Order o : State.orders.values())
            if (o.status.equals("offered") && o.offeredTo.equals(a.id) && r.get("psid").equals(o.info.get("psid"))) return o;
        throw new Fail("订单已失效");
    }

    /** The caller's order (order_id) in one of the given states. */
    static State.Order mine(Req r, State.Account a, String... states) throws Fail {
        State.Order o = order(r.get("order_id"));
        if (!o.driverId.equals(a.id)) throw new Fail("这不是您的订单");
        for (String s : states) if (o.status.equals(s)) return o;
        throw new Fail("订单" + STATUS.get(o.status));
    }

    static State.Order going(Req r, State.Account a) throws Fail {
        return mine(r, a, "accepted", "started");
    }

    static boolean going(State.Order o) {
        return o.status.equals("accepted") || o.status.equals("started");
    }

    /** The screen that one of the driver's orders opens in the history and on the order screen. */
    static String screen(State.Order o) {
        switch (o.status) {
            case "settled": return "PingJiaActivity?order_id=" + o.id;
            case "rated": return "MoneyDetailActivity?order_id=" + o.id;
            case "cancelled": return "OrderCancelActivity?order_id=" + o.id;
            default: return "StartActivity?order_id=" + o.id;
        }
    }

    static List<Map<String, String>> reasons() {
        List<Map<String, String>> list = new ArrayList<>();
        for (String s : REASONS) list.add(Reply.of("title", s).data);
        return list;
    }

    /** The fee before any other fee: start fee, then per km and per waiting minute beyond what it covers. */
    static double base(State.Order o) {
        double km = Double.parseDouble(o.info.getOrDefault("km", "0")), wait = Double.parseDouble(o.info.getOrDefault("wait", "0"));
        return START_FEE + Math.max(0, km - START_KM) * KM_FEE + Math.max(0, wait - FREE_WAIT) * WAIT_FEE;
    }

    static Reply fees(State.Order o) {
        double km = Double.parseDouble(o.info.getOrDefault("km", "0")), wait = Double.parseDouble(o.info.getOrDefault("wait", "0"));
        double extraKm = Math.max(0, km - START_KM), extraWait = Math.max(0, wait - FREE_WAIT);
        return Reply.of("tripTitle", "行驶里程", "tripDistance", fmt(km) + "公里",
                "firstTitle", "起步价（含10公里）", "firstFee", fmt(START_FEE),
                "secondTitle", "里程费（超出" + fmt(extraKm) + "公里）", "secondFee", fmt(extraKm * KM_FEE),
                "thirdTitle", "等候费（超出" + fmt(extraWait) + "分钟）", "thirdFee", fmt(extraWait * WAIT_FEE),
                "waitTitle", "等候时长", "waitTime", fmt(wait) + "分钟", "otherTitle", "其他费用", "total", fmt(base(o)));
    }

    static double number(String s, String msg) throws Fail {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Fail(msg);
        }
    }

    static String fmt(double d) {
        return BigDecimal.valueOf(Math.round(d * 100) / 100.0).stripTrailingZeros().toPlainString();
    }

    static String time(long ms) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(ms));
    }

    /** Kilometres from the caller's lat/lon to the order's pick-up point; unknown positions sort last. */
    static double distance(State.Order o, Req r) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(r.get("lat"))), la2 = Math.toRadians(Double.parseDouble(o.lat));
            double dLon = Math.toRadians(Double.parseDouble(o.lon) - Double.parseDouble(r.get("lon")));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    static String distanceText(State.Order o, Req r) {
        double d = distance(o, r);
        return d == Double.MAX_VALUE ? "" : "距您" + String.format("%.1f", d) + "公里";
    }
}
