// Part of the stand-in for the app's backend, which can't be had here (see StubServer).
package stubserver;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** Start-up config, location upload, the home screen (duty, 报单) and push tags. */
public class HomeActions {
    static final String UPLOADS = "https://api.example/uploads/";
    /** GPS thresholds that dj_mylocation/info hands out: metres, seconds, metres per second. */
    static final String MIN_JULI = "10", MIN_TIME = "5", MAX_SUDU = "50";
    /** The current ad (a 300x60 banner); an app that has seen an older ad_v is shown it once. */
    static final int AD_VERSION = 1;
    static final String AD_FILE = "ad1.png", AD_CLICK = "HelepCenterActivity";
    /** d_did handed to each device id (only_id). */
    public static final Map<String, String> devices = new HashMap<>();

    static void register(Map<String, Action> routes) {
        State.files.put(AD_FILE, Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAASwAAAA8CAIAAABTvhANAAAAo0lEQVR42u3TMQ0AIBAE"
                + "QaQg82vUvSHqxwHtNZOMgk12TRcQtCQAE4IJgeCE92wgyIRgQjAhYEIwIWBCMCFgQjAhYEIwIWBCMCFgQjAhYEIwIWBCMCFgQjAhYEIwIWBC"
                + "MCFgQjAhYEIwIWBCMCFgQjAhYEIwIWBCMCFgQjAhYEIwIWBCMCFgQjAhYEIwIWBCMCFgQjAh8JtwuoAgE4IJwYRA0AO37PcMT9mUmgAAAABJ"
                + "RU5ErkJggg=="));

        routes.put("WsdjConfig/config", r -> {
            String device = r.need("only_id", "缺少设备号");
            String did = devices.computeIfAbsent(device, k -> State.nextId());
            return Reply.of("drivingLicensePre", UPLOADS, "uploadsPre", UPLOADS, "avatarPre", UPLOADS, "d_did", did).ok();
        });
        routes.put("dj_mylocation/info", r ->
                Reply.of("min_juli", MIN_JULI, "mintime", MIN_TIME, "max_sudu_by_miao", MAX_SUDU).ok());
        routes.put("dj_mylocation/index", r -> {
            State.Account a = r.account();
            try {
                Double.parseDouble(r.get("lon"));
                Double.parseDouble(r.get("lat"));
                Long.parseLong(r.get("time"));
            } catch (NumberFormatException e) {
                throw new Fail("定位数据错误");
            }
            a.track.add(new String[]{r.get("lon"), r.get("lat"), r.get("time"), r.get("address"), r.get("poiName"),
                    r.get("city"), r.get("only_id"), r.get("d_did")});
            return Reply.of("msg", a.onDuty ? "听单中，请保持定位开启" : "clear").ok();
        });

        routes.put("dj_index/index", r -> {
            Reply rep;
            if (r.get("u_token").isEmpty()) {
                rep = Reply.of("work_status", "未登录", "work_btn", "登录", "work_btn_click", "LoginActivity",
                        "baodan_btn", "短信登录", "baodan_btn_click", "MoblieLoginActivity",
                        "qiangdan_btn_click", "LoginActivity", "center_btn_click", "LoginActivity",
                        "working", "0", "order_url", "", "can_back", "0");
            } else {
                State.Account a = r.account();
                State.Order cur = current(a);
                rep = Reply.of("work_status", a.onDuty ? "听单中" : "休息中", "work_btn", a.onDuty ? "收工" : "出车",
                        "work_btn_click", "StopOrders", "baodan_btn", "报单", "baodan_btn_click", "setBaodan",
                        "qiangdan_btn_click", "QiangdanInfoActivity", "center_btn_click", "PersonCenterActivity",
                        "working", cur == null ? "0" : "1", "order_url", cur == null ? "" : "StartActivity?order_id=" + cur.id,
                        "can_back", a.onDuty ? "1" : "0", "can_back_msg", "您正在听单中，退出后将接不到新订单");
            }
            return rep.put("qiangdan_btn", "抢单").put("center_btn", "个人中心")
                    .put("notice", "夜间代驾请注意安全").put("notice_v", "1")
                    .put("ad_show", r.getInt("ad_v", 0) < AD_VERSION ? "1" : "0").put("ad_v", AD_VERSION)
                    .put("ad_img", UPLOADS + AD_FILE).put("ad_click", AD_CLICK)
                    .put("reload_time", "60000").put("resume_reload", "1").ok();
        });
        routes.put("dj_index/work", r -> {
            State.Account a = r.account();
            a.onDuty = !a.onDuty;
            return Reply.of("msg", a.onDuty ? "出车成功，开始听单" : "收工成功，已停止听单").ok();
        });
        routes.put("dj_baodan/index", r -> {
            State.Account a = r.account();
            String phone = r.need("phone", "您输入的手机号为空！");
            if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
            State.Order o = State.newOrder(phone);
            o.from = r.get("location");
            o.lat = r.get("lat");
            o.lon = r.get("lon");
            o.driverId = a.id;
            o.status = "accepted";
            return Reply.of("order_id", o.id).ok();
        });
        routes.put("PushManager/index", r -> {
            State.Account a = r.account();
            return Reply.of("0", "driver_" + a.id, "1", "drivers").ok();
        });
    }

    /** The driver's order in progress, or null. */
    static State.Order current(State.Account a) {
        for (State.Order o : State.orders.values())
            if (a.id.equals(o.driverId) && (o.status.equals("accepted") || o.status.equals("started"))) return o;
        return null;
    }
}
