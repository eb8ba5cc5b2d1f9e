// Part of the stand-in for the app's backend, which can't be had here (see StubServer).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Referrers and agents. An agent application is kept in Account.info as "agent_apply" (its state), "agent_time" and
 * "agent_referrer" (the id of the account it was made under); a driver's promoter is info "promoter" (set when the
 * driver binds one during certification). An agent's agents are the applications made under them, their drivers
 * those whose promoter they are.
 */
public class TeamActions {
    static final int PAGE = 10;
    static final String AGENTS = "agent", DRIVERS = "driver";

    static void register(Map<String, Action> routes) {
        routes.put("dj_applydl/tuijianren", r -> {
            State.Account ref = State.accounts.get(r.account().info.getOrDefault("agent_referrer", ""));
            return Reply.of("url", ref == null ? "" : "BecomeAgentActivity?phone=" + ref.phone).ok();
        });
        routes.put("dj_applydl/referrer", r -> {
            State.Account a = r.account();
            State.Account ref = State.byPhone(r.get("phone"));
            if (ref == null) throw new Fail("该手机号未注册，请核对推荐人手机号");
            if (ref == a) throw new Fail("不能填写自己的手机号");
            return Reply.of("info", "推荐人：" + ref.name + "（" + ref.phone + "），确定绑定并申请成为其代理吗？",
                    "url", "BecomeAgentActivity?phone=" + ref.phone).ok();
        });
        routes.put("dj_applydl/index", r -> {
            State.Account a = r.account();
            List<Map<String, String>> rows = new ArrayList<>();
            rows.add(row("title", "代理条件", "content", "已通过司机认证，服务记录良好"));
            rows.add(row("title", "代理收益", "content", "推荐司机完成的每一单都有推广奖励"));
            rows.add(row("title", "审核时间", "content", "提交后1-3个工作日内完成审核"));
            return Reply.of("apply_status", a.info.getOrDefault("agent_apply", "未申请"), "btn", "提交申请",
                    "btn_click", "submit").ok(rows);
        });
        routes.put("dj_applydl/addapplydl", r -> {
            State.Account a = r.account();
            if (a.info.containsKey("agent_apply")) throw new Fail("您已提交过代理申请，请勿重复提交");
            // phone names the referrer; one's own phone applies under one's promoter, if any.
            State.Account ref = State.byPhone(r.get("phone"));
            if (ref == null) throw new Fail("推荐人手机号未注册");
            if (ref == a) ref = State.accounts.get(a.info.getOrDefault("promoter", ""));
            if (ref != null) a.info.put("agent_referrer", ref.id);
            a.info.put("agent_apply", "审核中");
            a.info.put("agent_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
            return Reply.of("msg", "提交成功").ok();
        });

        routes.put("tuiguang_list/index", r -> {
            State.Account a = r.account();
            int agents = team(a, AGENTS).size(), drivers = team(a, DRIVERS).size();
            return Reply.of("name1", "我的代理（" + agents + "）", "name2", "我的司机（" + drivers + "）",
                    "num1", "" + agents, "num2", "" + drivers, "sign1", AGENTS, "sign2", DRIVERS).ok();
        });
        routes.put("tuiguang_list/lists", r -> {
            State.Account a = r.account();
            String s = r.get("s");
            if (!s.equals(AGENTS) && !s.equals(DRIVERS)) throw new Fail("列表不存在");
            List<Map<String, String>> rows = new ArrayList<>();
            for (State.Account m : team(a, s)) {
                if (s.equals(AGENTS)) {
                    rows.add(row("name", m.name, "phone", m.phone, "status", m.info.get("agent_apply"),
                            "time", m.info.get("agent_time")));
                } else {
                    rows.add(row("name", m.name, "phone", m.phone, "order_num", "订单 " + orders(m).size(),
                            "_click", "DriverDetailActivity?uid=" + m.id));
                }
            }
            return Reply.of("total", "共 " + rows.size() + " 人").ok(r.page(rows, PAGE));
        });
        routes.put("tuiguang_list/getTuijianOrderList", r -> {
            State.Account a = r.account();
            State.Account d = State.accounts.get(r.get("uid"));
            if (d == null || !a.id.equals(d.info.get("promoter"))) throw new Fail("该司机不是您推荐的");
            List<Map<String, String>> rows = new ArrayList<>();
            for (State.Order o : orders(d)) {
                rows.add(row("title", "订单 " + o.id, "customer", o.customerPhone, "from", o.from, "status", OrderActions.STATUS.get(o.status),
                        "time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(o.created))));
            }
            return Reply.of("name", d.name, "phone", d.phone).ok(r.page(rows, PAGE));
        });
    }

    /** Those who applied as agents under a (AGENTS) or whose promoter a is (DRIVERS), oldest first. */
    static List<State.Account> team(State.Account a, String sign) {
        String key = sign.equals(AGENTS) ? "agent_referrer" : "promoter";
        List<State.Account> out = new ArrayList<>();
        for (State.Account m : State.accounts.values()) if (a.id.equals(m.info.get(key))) out.add(m);
        out.sort((x, y) -> Integer.compare(Integer.parseInt(x.id), Integer.parseInt(y.id)));
        return out;
    }

    /** The driver's orders, newest first. */
    static List<State.Order> orders(State.Account d) {
        List<State.Order> out = new ArrayList<>();
        for (State.Order o : State.orders.values()) if (d.id.equals(o.driverId)) out.add(o);
        out.sort((x, y) -> Integer.compare(Integer.parseInt(y.id), Integer.parseInt(x.id)));
        return out;
    }

    static Map<String, String> row(String... kv) {
        return Reply.of(kv).data;
    }
}
