// Part of the stand-in for the app's backend, which can't be had here (see StubServer).
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Accounts: log in, SMS log in, registration, passwords and settings. */
public class AccountActions {
    static final String AGREEMENT = "司机服务协议：司机须持有效驾驶证，按平台规则接单、计费，保护乘客隐私与安全。";

    static void register(Map<String, Action> routes) {
        routes.put("dj_login/login", r -> {
            State.Account a = State.byPhone(r.need("phone", "用户名或密码不能为空"));
            if (a == null || !a.password.equals(r.get("pass"))) throw new Fail("用户名或密码错误");
            State.login(a);
            return session(a).ok();
        });
        routes.put("zx_login/code", r -> {
            State.sendCode("zx_login", registered(phone(r, "phone")).phone);
            return Reply.of("msg", "验证码已发送").ok();
        });
        routes.put("zx_login/login", r -> {
            State.Account a = registered(phone(r, "mobile"));
            State.checkCode("zx_login", a.phone, r.get("code"));
            State.login(a);
            return session(a).put("hasdk", "1").ok();
        });
        routes.put("dj_register/index", r -> Reply.of("agreement", "注册即表示同意《司机服务协议》",
                "link", "RegisteredActivity?_fname=tip&_msg=" + URLEncoder.encode(AGREEMENT, StandardCharsets.UTF_8)).ok());
        routes.put("dj_register/code", r -> {
            String phone = phone(r, "phone");
            if (State.byPhone(phone) != null) throw new Fail("该手机号已注册");
            State.sendCode("register", phone);
            return Reply.of("msg", "验证码已发送").ok();
        });
        routes.put("dj_register/register", r -> {
            String phone = phone(r, "phone");
            if (State.byPhone(phone) != null) throw new Fail("该手机号已注册");
            String pass = newPass(r.get("pass1"), r.get("pass2"));
            State.checkCode("register", phone, r.get("code"));
            State.Account a = State.newAccount(phone, pass);
            a.name = "司机" + phone.substring(7);
            State.login(a);
            return session(a).ok();
        });
        routes.put("dj_findpass/send", r -> {
            State.sendCode("findpass", registered(phone(r, "phone")).phone);
            return Reply.of("msg", "验证码已发送").ok();
        });
        routes.put("dj_findpass/index", r -> {
            State.Account a = registered(phone(r, "phone"));
            String pass = newPass(r.get("pass"), r.get("pass"));
            State.checkCode("findpass", a.phone, r.get("code"));
            a.password = pass;
            return Reply.of("msg", "修改成功").ok();
        });
        routes.put("dj_setting/editPassInit", r -> {
            State.Account a = r.account();
            return Reply.of("title", "当前绑定手机：" + a.phone.substring(0, 3) + "****" + a.phone.substring(7),
                    "phone", a.phone).ok();
        });
        routes.put("dj_setting/send", r -> {
            State.Account a = r.account();
            if (!a.phone.equals(r.get("phone"))) throw new Fail("手机号与绑定手机不符");
            State.sendCode("setting" + businessId(r), a.phone);
            return Reply.of("msg", "验证码已发送").ok();
        });
        routes.put("dj_setting/editPassSubmit", r -> {
            State.Account a = r.account();
            int id = businessId(r);
            boolean trade = r.get("type").equals("tradePass");
            if ((!trade && !r.get("type").equals("loginPass")) || trade == (id == 16)) throw new Fail("参数错误");
            if (id == 19 && !a.tradePass.isEmpty()) throw new Fail("交易密码已设置");
            if ((id == 17 || id == 18) && a.tradePass.isEmpty()) throw new Fail("请先设置交易密码");
            String pass = newPass(r.get("pass1"), r.get("pass2"));
            if (trade && !pass.matches("\\d{6}")) throw new Fail("交易密码须为6位数字");
            State.checkCode("setting" + id, a.phone, r.get("code"));
            if (trade) a.tradePass = pass;
            else a.password = pass;
            return Reply.of("msg", "修改成功").ok();
        });
        routes.put("dj_setting/getList", r -> {
            State.Account a = r.account();
            boolean hasTrade = !a.tradePass.isEmpty();
            // _click goes first in each row: after the "-_-" separator a key starting with "_" would read as "_-_".
            List<Map<String, String>> rows = new ArrayList<>();
            rows.add(Reply.of("_click", "XGLoginpwActivity", "title", "修改登录密码", "value", a.phone).data);
            rows.add(Reply.of("_click", hasTrade ? "XiuGaiJyPassActivity" : "SetJyPassActivity",
                    "title", hasTrade ? "修改交易密码" : "设置交易密码", "value", hasTrade ? "已设置" : "未设置").data);
            if (hasTrade) rows.add(Reply.of("_click", "FindJyPassActivity", "title", "找回交易密码", "value", "").data);
            rows.add(Reply.of("_click", "clearCache", "title", "清除缓存", "value", "").data);
            return Reply.of("version", "当前版本 " + r.get("version"), "logout", "退出登录").ok(rows);
        });
    }

    /** The profile and token that every kind of login hands to the app. */
    static Reply session(State.Account a) {
        return Reply.of("id", a.id, "uid", a.id, "u_username", a.phone, "showname", a.name, "u_phone", a.phone,
                "u_token", a.token, "u_trade_password", a.tradePass.isEmpty() ? "0" : "1", "u_avatar", a.avatar,
                "is_company", "0");
    }

    static String phone(Req r, String key) throws Fail {
        String phone = r.need(key, "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return phone;
    }

    static State.Account registered(String phone) throws Fail {
        State.Account a = State.byPhone(phone);
        if (a == null) throw new Fail("该手机号未注册");
        return a;
    }

    /** A new password typed twice: both must match and hold at least 6 characters. */
    static String newPass(String pass1, String pass2) throws Fail {
        if (pass1.isEmpty()) throw new Fail("请输入密码");
        if (!pass1.equals(pass2)) throw new Fail("两次输入的密码不一致");
        if (pass1.length() < 6) throw new Fail("密码不能少于6位");
        return pass1;
    }

    static int businessId(Req r) throws Fail {
        int id = r.getInt("businessId", 0);
        if (id < 16 || id > 19) throw new Fail("参数错误");
        return id;
    }
}
