package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Referrers and agents. Account.info "referrer" holds the id of the account that referred this one; an agent
 * application is kept as info "agent_apply" (its state) and "agent_time".
 */
public class TeamActions {
    static final int PAGE = 10;
    static final String AGENTS = "agent", DRIVERS = "driver";

    static void register(Map<String, Action> routes) {
        routes.put("dj_applydl/tuijianren", r -> {
            State.Account ref = State.accounts.get(r.account().info.getOrDefault("referrer", ""));
            return Reply.of("url", ref == null ? "" : "BecomeAgentActivity?phone=" + ref.phone).ok();
        });
        routes.put("dj_applydl/referrer", r -> {
            State.Account ref = referrer(r.account(), r.get("phone"));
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
            State.Account ref = referrer(a, r.get("phone"));
            if (a.info.containsKey("agent_apply")) throw new Fail("您已提交过代理申请，请勿重复提交");
            a.info.putIfAbsent("referrer", ref.id);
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
            return page(Reply.of("total", "共 " + rows.size() + " 人"), rows, r.getInt("n", 0));
        });
        routes.put("tuiguang_list/getTuijianOrderList", r -> {
            State.Account a = r.account();
            State.Account d = State.accounts.get(r.get("uid"));
            if (d == null || !a.id.equals(d.info.get("referrer"))) throw new Fail("该司机不是您推荐的");
            List<Map<String, String>> rows = new ArrayList<>();
            for (State.Order o : orders(d)) {
                rows.add(row("title", "订单 " + o.id, "customer", o.customerPhone, "from", o.from, "status", o.status,
                        "time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(o.created))));
            }
            return page(Reply.of("name", d.name, "phone", d.phone), rows, r.getInt("n", 0));
        });
    }

    /** The account of a referrer's phone; an unknown phone or one's own is refused. */
    static State.Account referrer(State.Account a, String phone) throws Fail {
        State.Account ref = State.byPhone(phone);
        if (ref == null) throw new Fail("该手机号未注册，请核对推荐人手机号");
        if (ref == a) throw new Fail("不能填写自己的手机号");
        return ref;
    }

    /** The accounts a referred, oldest first: all of them (drivers) or those who applied as agents. */
    static List<State.Account> team(State.Account a, String sign) {
        List<State.Account> out = new ArrayList<>();
        for (State.Account m : State.accounts.values())
            if (a.id.equals(m.info.get("referrer")) && (sign.equals(DRIVERS) || m.info.containsKey("agent_apply")))
                out.add(m);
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

    static String page(Reply head, List<Map<String, String>> rows, int n) {
        int from = Math.min(n * PAGE, rows.size());
        return head.ok(rows.subList(from, Math.min(from + PAGE, rows.size())));
    }

    static Map<String, String> row(String... kv) {
        return Reply.of(kv).data;
    }
}
