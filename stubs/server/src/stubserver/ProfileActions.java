// Part of the stand-in for the app's backend, which can't be had here (see StubServer).
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Personal centre, profile and avatar, image upload, driver certification (promoter, base info, driving licence,
 * experience, review), regions, help and feedback. Profile and certification data live in Account.info; the review
 * state is info "review": "" (not applied), "pending", "passed" or "rejected" (the last two are the back office's).
 */
public class ProfileActions {
    /** Where the core serves State.files; WsdjConfig/config hands out the same prefix. */
    static final String PRE = "https://api.example/uploads/";
    static final String ICON = PRE + "auth.png";
    static final String[][] PROVINCES = {{"11", "北京市"}, {"33", "浙江省"}, {"44", "广东省"}};
    /** area_id, name, province id. */
    static final String[][] CITIES = {{"1101", "北京市", "11"}, {"3301", "杭州市", "33"}, {"3302", "宁波市", "33"},
            {"4401", "广州市", "44"}, {"4403", "深圳市", "44"}};
    static final String[] CAR_TYPES = {"A1", "A2", "B1", "B2", "C1", "C2"};
    static final String[][] HELP = {{"如何接单？", "上班后，新订单会推送到首页，点击接单即可。"},
            {"如何提现？", "在我的钱包中点击提现，输入金额和交易密码。"},
            {"认证需要哪些资料？", "基本信息、驾驶证正反面照片和代驾经历材料。"}};
    /** Submitted feedback: uid, content, time. */
    public static final List<Map<String, String>> feedback = new ArrayList<>();

    static {
        State.files.put("auth.png", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOQizpBEmIY1TCqYfhqAAB1t0AQ8dIAngAAAABJRU5ErkJggg=="));
    }

    static void register(Map<String, Action> routes) {
        routes.put("dj_usercenter/index", r -> {
            State.Account a = r.account();
            List<Map<String, String>> rows = new ArrayList<>();
            rows.add(item("个人资料", "", "PercentDataActivity"));
            rows.add(item("司机认证", authText(a), "DriverIdentificationActivity"));
            rows.add(item("我的推广人", "", "MyPromoterDriverActivity"));
            rows.add(line());
            rows.add(item("我的钱包", String.format("¥%.2f", a.balance), "MoneyManageActivity"));
            rows.add(item("充值", "", "MoneyPutActivity"));
            rows.add(item("费用统计", "", "MoneyStatisticsActivity"));
            rows.add(item("订单中心", "", "MyorderActivity"));
            rows.add(line());
            rows.add(item("我的推广", "", "MyPromoterActivity"));
            rows.add(item("我的代理", "", "MyDLActivity"));
            rows.add(item("申请代理", "", "BecomeAgentActivity?phone=" + a.phone));
            rows.add(line());
            rows.add(item("帮助中心", "", "HelepCenterActivity"));
            rows.add(item("意见反馈", "", "OpinionFeedbackActivity"));
            rows.add(item("设置", "", "SetUpActivity"));
            return head(a).put("auth_status", authText(a)).put("avatar_click", "PercentDataActivity").ok(rows);
        });
        routes.put("dj_usercenter/userInfo", r -> {
            State.Account a = r.account();
            List<Map<String, String>> rows = new ArrayList<>();
            rows.add(row("1", "姓名", a.name.isEmpty() ? "未填写" : a.name));
            rows.add(row("1", "手机号", a.phone));
            rows.add(row("1", "驾龄", a.info.containsKey("driving_age") ? a.info.get("driving_age") + "年" : "未填写"));
            rows.add(row("1", "所在城市", a.info.containsKey("city") ? areaName(a.info.get("province"))
                    + " " + areaName(a.info.get("city")) : "未填写"));
            rows.add(Reply.of("_click", "DriverIdentificationActivity", "type", "2", "title", "司机认证",
                    "value", authText(a)).data);
            return head(a).ok(rows);
        });
        routes.put("dj_usercenter/editAvatar", r -> {
            State.Account a = r.account();
            a.avatar = file(r.get("avatar"), "请先上传头像");
            return Reply.of("msg", "头像已更新").ok();
        });
        routes.put("upload/img", r -> {
            r.account();
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(r.need("img", "请选择图片"));
            } catch (IllegalArgumentException e) {
                throw new Fail("图片格式错误");
            }
            if (bytes.length == 0) throw new Fail("请选择图片");
            String name = r.get("kind").replaceAll("[^A-Za-z0-9]", "").toLowerCase() + "_" + State.nextId() + ".jpg";
            State.files.put(name, bytes);
            return Reply.of("img", name).ok();
        });

        routes.put("dj_driverz/index", r -> {
            State.Account a = r.account();
            String review = a.info.getOrDefault("review", "");
            if (!a.info.containsKey("promoter")) return Reply.of("tpl", "tgphone").ok();
            if (review.equals("pending") || !review.isEmpty() && !r.get("reAuth").equals("1")) {
                Reply p = Reply.of("tpl", "info", "img", ICON, "showBtn", "0", "btn", "", "btnLink", "");
                if (review.equals("pending")) p.put("msg", "资料审核中").put("tip", "我们会在1-3个工作日内完成审核");
                else if (review.equals("passed")) p.put("msg", "认证已通过").put("tip", "您已可以上班接单")
                        .put("showBtn", "1").put("btn", "返回个人中心").put("btnLink", "PersonCenterActivity");
                else p.put("msg", "审核未通过").put("tip", a.info.getOrDefault("review_note", "请修改资料后重新提交"))
                        .put("showBtn", "1").put("btn", "重新认证").put("btnLink", "DriverIdentificationActivity?reAuth=1");
                return p.ok();
            }
            List<Map<String, String>> steps = new ArrayList<>();
            steps.add(step("基本信息", a.info.containsKey("city"), "DriverDataActivity"));
            steps.add(step("驾驶证", a.info.containsKey("dl_code"), "UpLoadDriverBookActivity"));
            steps.add(step("代驾经历及资料", a.info.containsKey("dj_undergo"), "CaiLiaoUploadActivity"));
            return Reply.of("tpl", "list").ok(steps);
        });
        routes.put("dj_driverz/applay", r -> {
            State.Account a = r.account();
            if (a.info.getOrDefault("review", "").equals("pending")) throw new Fail("资料审核中，请耐心等待");
            if (!a.info.containsKey("city")) throw new Fail("请先填写基本信息");
            if (!a.info.containsKey("dl_code")) throw new Fail("请先上传驾驶证");
            if (!a.info.containsKey("dj_undergo")) throw new Fail("请先填写代驾经历");
            a.info.put("review", "pending");
            a.info.remove("review_note");
            return Reply.of("msg", "提交成功，请等待审核").ok();
        });
        routes.put("dj_driverApply/find", r -> {
            State.Account p = promoter(r);
            return Reply.of("msg", "推广人：" + (p.name.isEmpty() ? p.phone : p.name + "（" + p.phone + "）")
                    + "，确定绑定吗？").ok();
        });
        routes.put("dj_driverApply/submit", r -> {
            State.Account p = promoter(r);
            State.Account a = r.account();
            if (a.info.containsKey("promoter")) throw new Fail("您已绑定推广人");
            a.info.put("promoter", p.id);
            return Reply.of("msg", "绑定成功").ok();
        });

        routes.put("dj_driverBaseInfo/driverBaseInfoInit", r -> {
            State.Account a = r.account();
            Reply p = form(a, "hasBaseInfo", a.info.containsKey("city"));
            if (a.info.containsKey("city")) p.put("province", a.info.get("province"))
                    .put("city", a.info.get("city")).put("street", a.info.get("street"))
                    .put("driving_age", a.info.get("driving_age")).put("mandarin", a.info.get("mandarin"))
                    .put("know_street", a.info.get("know_street"));
            return p.ok();
        });
        routes.put("dj_driverBaseInfo/submit", r -> {
            State.Account a = editable(r);
            String province = r.need("province", "请选择省份");
            String city = r.need("city", "请选择城市");
            if (areaName(province).isEmpty()) throw new Fail("请选择省份");
            if (!cities(province).contains(city)) throw new Fail("请选择城市");
            a.info.put("province", province);
            a.info.put("city", city);
            a.info.put("street", r.get("street"));
            a.info.put("driving_age", r.get("driving_age"));
            a.info.put("mandarin", r.get("mandarin").equals("0") ? "0" : "1");
            a.info.put("know_street", r.get("know_street").equals("0") ? "0" : "1");
            return Reply.of("msg", "保存成功").ok();
        });
        routes.put("dj_area/province", r -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (String[] p : PROVINCES) list.add(Reply.of("area_id", p[0], "name", p[1]).data);
            return new Reply().ok(list);
        });
        routes.put("dj_area/city", r -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (String[] c : CITIES) if (c[2].equals(r.get("area_id"))) list.add(Reply.of("area_id", c[0], "name", c[1]).data);
            if (list.isEmpty()) throw new Fail("请先选择省份");
            return new Reply().ok(list);
        });

        routes.put("dj_drivingLicense/index", r -> {
            State.Account a = r.account();
            Reply p = form(a, "hasInfo", a.info.containsKey("dl_code"));
            if (a.info.containsKey("dl_code")) p.put("photo_face", PRE + a.info.get("dl_photo_face"))
                    .put("photo_side", PRE + a.info.get("dl_photo_side")).put("code", a.info.get("dl_code"))
                    .put("type", a.info.get("dl_type")).put("time_start", a.info.get("dl_time_start"))
                    .put("time_end", a.info.get("dl_time_end"));
            List<Map<String, String>> types = new ArrayList<>();
            for (String t : CAR_TYPES) types.add(Reply.of("type", t).data);
            return p.ok(types);
        });
        routes.put("dj_drivingLicense/submit", r -> {
            State.Account a = editable(r);
            String face = file(r.get("photo_face"), "请上传驾驶证正面照片");
            String side = file(r.get("photo_side"), "请上传驾驶证反面照片");
            String code = r.need("code", "请填写驾驶证号").trim();
            if (!java.util.Arrays.asList(CAR_TYPES).contains(r.get("type"))) throw new Fail("请选择准驾车型");
            long start = day(r.get("time_start"), "请选择有效期开始日期");
            long end = day(r.get("time_end"), "请选择有效期结束日期");
            if (end <= start) throw new Fail("有效期结束日期须晚于开始日期");
            a.info.put("dl_photo_face", face);
            a.info.put("dl_photo_side", side);
            a.info.put("dl_code", code);
            a.info.put("dl_type", r.get("type"));
            a.info.put("dl_time_start", r.get("time_start"));
            a.info.put("dl_time_end", r.get("time_end"));
            return Reply.of("msg", "驾驶证已提交").ok();
        });

        routes.put("dj_driverBaseInfo/daiJiaUndergoInit", r -> {
            State.Account a = r.account();
            Reply p = form(a, "hasDjUndergo", a.info.containsKey("dj_undergo"));
            if (a.info.containsKey("dj_undergo")) p.put("dj_undergo", a.info.get("dj_undergo"))
                    .put("worked_in", a.info.get("worked_in")).put("his_order_num", a.info.get("his_order_num"))
                    .put("dj_card", url(a.info.get("dj_card"))).put("other_auth", url(a.info.get("other_auth")));
            return p.ok();
        });
        routes.put("dj_driverBaseInfo/daiJiaUndergoSubmit", r -> {
            State.Account a = editable(r);
            String has = r.get("dj_undergo");
            if (!has.equals("0") && !has.equals("1")) throw new Fail("请选择是否有代驾经历");
            String worked = "", num = "", card = "", other = "";
            if (has.equals("1")) {
                worked = r.need("worked_in", "请填写曾服务的代驾平台");
                num = r.get("his_order_num");
                if (!num.matches("\\d*")) throw new Fail("历史接单数量须为数字");
                card = file(r.get("dj_card"), "请上传代驾证照片");
                other = r.get("other_auth").isEmpty() ? "" : file(r.get("other_auth"), "");
            }
            a.info.put("dj_undergo", has);
            a.info.put("worked_in", worked);
            a.info.put("his_order_num", num);
            a.info.put("dj_card", card);
            a.info.put("other_auth", other);
            return Reply.of("msg", "资料已提交").ok();
        });

        routes.put("dj_help/getHelp", r -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (String[] h : HELP) list.add(Reply.of("title", h[0], "content", h[1]).data);
            return Reply.of("phone", "400-000-0000").ok(list);
        });
        routes.put("Suggest/submit", r -> {
            State.Account a = r.account();
            String content = r.get("content").trim();
            if (content.isEmpty()) throw new Fail("意见不能为空");
            if (content.length() < 10) throw new Fail("字数不能少于10字");
            feedback.add(Reply.of("uid", a.id, "content", content, "time", String.valueOf(System.currentTimeMillis())).data);
            return Reply.of("msg", "提交成功").ok();
        });
    }

    static Reply head(State.Account a) {
        Reply p = Reply.of("showname", a.name.isEmpty() ? a.phone : a.name, "u_phone", a.phone);
        if (!a.avatar.isEmpty()) p.put("avatar", PRE + a.avatar);
        return p;
    }

    static String authText(State.Account a) {
        String review = a.info.getOrDefault("review", "");
        return review.equals("pending") ? "审核中" : review.equals("passed") ? "已认证"
                : review.equals("rejected") ? "未通过" : "未认证";
    }

    static Map<String, String> item(String title, String value, String click) {
        // "_click" goes first: after a "-_-" a key starting with "_" would form the reply's "_-_" separator.
        return Reply.of("_click", click, "type", "item", "title", title, "value", value).data;
    }

    static Map<String, String> line() {
        return Reply.of("type", "line").data;
    }

    static Map<String, String> row(String type, String title, String value) {
        return Reply.of("type", type, "title", title, "value", value).data;
    }

    static Map<String, String> step(String title, boolean done, String link) {
        return Reply.of("logo", ICON, "title", title, "status", done ? "已填写" : "未填写",
                "color", done ? "#1aad19" : "#999999", "link", link).data;
    }

    /** The head of a certification form: whether it is stored, and whether it may be changed (not while in review). */
    static Reply form(State.Account a, String hasKey, boolean has) {
        boolean locked = a.info.getOrDefault("review", "").equals("pending");
        return Reply.of(hasKey, has ? "1" : "0", "canClick", locked ? "0" : "1", "btn", locked ? "审核中" : "提交");
    }

    static State.Account editable(Req r) throws Fail {
        State.Account a = r.account();
        if (a.info.getOrDefault("review", "").equals("pending")) throw new Fail("资料审核中，不能修改");
        return a;
    }

    static State.Account promoter(Req r) throws Fail {
        State.Account a = r.account();
        State.Account p = State.byPhone(r.need("phone", "请输入推广人手机号").trim());
        if (p == null) throw new Fail("推广人不存在");
        if (p == a) throw new Fail("不能填写自己的手机号");
        return p;
    }

    /** An uploaded file's name; a missing or unknown one is refused with msg. */
    static String file(String name, String msg) throws Fail {
        if (name.isEmpty() || !State.files.containsKey(name)) throw new Fail(msg.isEmpty() ? "图片不存在" : msg);
        return name;
    }

    static String url(String name) {
        return name == null || name.isEmpty() ? "" : PRE + name;
    }

    static String areaName(String id) {
        for (String[] p : PROVINCES) if (p[0].equals(id)) return p[1];
        for (String[] c : CITIES) if (c[0].equals(id)) return c[1];
        return "";
    }

    static List<String> cities(String province) {
        List<String> ids = new ArrayList<>();
        for (String[] c : CITIES) if (c[2].equals(province)) ids.add(c[0]);
        return ids;
    }

    /** A Y-M-D date (no zero padding needed) as days, or a refusal with msg. */
    static long day(String s, String msg) throws Fail {
        String[] p = s.trim().split("-");
        try {
            if (p.length != 3) throw new Fail(msg);
            return java.time.LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toEpochDay();
        } catch (RuntimeException e) {
            throw new Fail(msg);
        }
    }
}
