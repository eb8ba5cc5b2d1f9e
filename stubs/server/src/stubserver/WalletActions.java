// Part of the stand-in for the app's backend, which can't be had here (see StubServer).
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Money: wallet, transactions, withdrawal, bank cards (kept here by account id), and the recharge that is billing. */
public class WalletActions {
    static final String CARD_REG = "^\\d{16,19}$";
    static final double FEE = 2;
    static final String ICON = "https://api.example/uploads/bank.png";
    static final String[][] BANKS = {{"1", "中国工商银行"}, {"2", "中国建设银行"}, {"3", "招商银行"}};
    static final String[][] PROVINCES = {{"110000", "北京市"}, {"310000", "上海市"}, {"440000", "广东省"}};
    /** area_id, name, province id, and two districts whose branches the city has. */
    static final String[][] CITIES = {{"110100", "北京市", "110000", "朝阳", "海淀"},
            {"310100", "上海市", "310000", "浦东", "徐汇"}, {"440100", "广州市", "440000", "天河", "越秀"},
            {"440300", "深圳市", "440000", "南山", "福田"}};
    /** The driver's cards: id, icon, name_num, card_number_quan, bank_type, zhbank_name. */
    static final Map<String, List<Map<String, String>>> cards = new ConcurrentHashMap<>();

    static {
        State.files.put("bank.png", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOQizpBEmIY1TCqYfhqAAB1t0AQ8dIAngAAAABJRU5ErkJggg=="));
    }

    static void register(Map<String, Action> routes) {
        routes.put("dj_wallet/wallet", r -> {
            State.Account a = r.account();
            List<Map<String, String>> rows = new ArrayList<>();
            for (int i = a.ledger.size() - 1; i >= 0 && rows.size() < 5; i--) rows.add(row(a.ledger.get(i)));
            return Reply.of("balance", money(a.balance), "name_tx", "提现", "name_tx_click", "TiXianActivity",
                    "name_tx_url", "TiXianActivity", "detail", "收支明细", "detail_click", "ZhiChuMingXiActivity",
                    "cards", "银行卡", "cards_click", "BankCardListActivity").ok(rows);
        });
        routes.put("dj_wallet/walletList", r -> {
            State.Account a = r.account();
            double in = 0, out = 0;
            List<Map<String, String>> rows = new ArrayList<>();
            for (int i = a.ledger.size() - 1; i >= 0; i--) {
                Map<String, String> e = a.ledger.get(i);
                double m = Double.parseDouble(e.get("money"));
                if (m > 0) in += m;
                else out -= m;
                rows.add(row(e));
            }
            return Reply.of("balance", money(a.balance), "income", money(in), "expense", money(out),
                    "listnum", String.valueOf(a.ledger.size())).ok(r.page(rows, 10));
        });
        routes.put("dj_withdrawal/index", r -> {
            State.Account a = r.account();
            List<Map<String, String>> mine = cards(a);
            Map<String, String> c = mine.isEmpty() ? null : mine.get(0);
            return Reply.of("title", "可提现余额 " + money(a.balance) + "元", "icon", c == null ? "" : c.get("icon"),
                    "card_name", c == null ? "请选择银行卡" : c.get("name_num"),
                    "card_number", c == null ? "" : c.get("card_number_quan"),
                    "extid", "1-3个工作日到账", "fee", money(FEE) + "元", "feeNum", money(FEE)).ok();
        });
        routes.put("dj_withdrawal/recharge", r -> {
            State.Account a = r.account();
            double m;
            try {
                m = Double.parseDouble(r.need("money", "请输入金额"));
            } catch (NumberFormatException e) {
                throw new Fail("请输入正确的金额");
            }
            if (a.tradePass.isEmpty()) throw new Fail("请先设置交易密码");
            if (!a.tradePass.equals(r.get("pass"))) throw new Fail("交易密码错误");
            Map<String, String> c = card(a, r.need("card_number", "请选择银行卡"));
            if (m <= FEE) throw new Fail("提现金额须大于手续费" + money(FEE) + "元");
            if (m > a.balance) throw new Fail("余额不足");
            State.book(a, -m, "提现到" + c.get("name_num"), "withdraw");
            return Reply.of("msg", "提现申请已提交").ok();
        });
        routes.put("dj_addBank/rechargeCSH", r -> Reply.of("add", "+ 添加银行卡", "add_click", "BindBankCardActivity")
                .ok(cards(r.account())));
        routes.put("dj_addBank/delCard", r -> {
            State.Account a = r.account();
            cards(a).remove(card(a, r.get("card")));
            return Reply.of("msg", "已删除").ok();
        });
        routes.put("dj_addBank/addBank", r -> {
            State.Account a = r.account();
            return Reply.of("tip", a.name.isEmpty() ? a.phone : a.name, "bankCardReg", CARD_REG).ok();
        });
        routes.put("dj_addBank/getBank", r -> {
            r.account();
            List<Map<String, String>> rows = new ArrayList<>();
            for (String[] b : BANKS) rows.add(Reply.of("id", b[0], "name", b[1], "icon", ICON).data);
            return Reply.of().ok(rows);
        });
        routes.put("dj_addBank/getProvince", r -> {
            r.account();
            List<Map<String, String>> rows = new ArrayList<>();
            for (String[] p : PROVINCES) rows.add(Reply.of("area_id", p[0], "name", p[1]).data);
            return Reply.of().ok(rows);
        });
        routes.put("dj_addBank/getCity", r -> {
            r.account();
            List<Map<String, String>> rows = new ArrayList<>();
            for (String[] c : CITIES) if (c[2].equals(r.get("province_id"))) rows.add(Reply.of("area_id", c[0], "name", c[1]).data);
            if (rows.isEmpty()) throw new Fail("请选择省份");
            return Reply.of().ok(rows);
        });
        routes.put("dj_addBank/addBankCard", r -> {
            State.Account a = r.account();
            String[] bank = bank(r.get("bank_type"));
            city(r.get("province_id"), r.get("city_id"));
            String branch = r.need("zhbank_name", "请填写开户支行");
            String number = r.need("card_number", "银行卡号不能为空");
            if (!number.equals(r.get("card_number2"))) throw new Fail("两次输入银行卡号不一致");
            if (!number.matches(CARD_REG)) throw new Fail("请输入正确的银行卡号");
            for (List<Map<String, String>> l : cards.values())
                for (Map<String, String> c : l) if (c.get("card_number_quan").equals(number)) throw new Fail("该银行卡已绑定");
            cards(a).add(Reply.of("id", State.nextId(), "icon", ICON,
                    "name_num", bank[1] + " 尾号" + number.substring(number.length() - 4), "card_number_quan", number,
                    "bank_type", bank[0], "zhbank_name", branch).data);
            return Reply.of("msg", "绑定成功").ok();
        });
        routes.put("dj_getBranchBanks/index", r -> {
            r.account();
            return Reply.of().ok(branches(r, ""));
        });
        routes.put("dj_getBranchBanks/getSomeOneBranchBank", r -> {
            r.account();
            return Reply.of().ok(branches(r, r.get("keyword").trim()));
        });
        // MoneyPutActivity sends an empty mod and action: a recharge is billing, which the stand-in never completes.
        routes.put("/", r -> {
            throw new Fail("支付未完成，充值未到账");
        });
    }

    static List<Map<String, String>> cards(State.Account a) {
        return cards.computeIfAbsent(a.id, k -> new ArrayList<>());
    }

    /** The driver's own card with that full number. */
    static Map<String, String> card(State.Account a, String number) throws Fail {
        for (Map<String, String> c : cards(a)) if (c.get("card_number_quan").equals(number)) return c;
        throw new Fail("银行卡不存在");
    }

    static String[] bank(String id) throws Fail {
        for (String[] b : BANKS) if (b[0].equals(id)) return b;
        throw new Fail("请先选择银行");
    }

    static String[] city(String province, String city) throws Fail {
        for (String[] c : CITIES) if (c[0].equals(city) && c[2].equals(province)) return c;
        throw new Fail("请选择省份和城市");
    }

    /** The bank's branches in the city whose name or address holds the keyword, and "other" for a typed name. */
    static List<Map<String, String>> branches(Req r, String keyword) throws Fail {
        String[] bank = bank(r.get("bankid"));
        String[] city = city(r.get("provinceid"), r.get("cityid"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 3; i < 5; i++) {
            String name = bank[1] + city[1] + city[i] + "支行";
            String address = city[1] + city[i] + "区人民路" + (i * 8) + "号";
            if (name.contains(keyword) || address.contains(keyword))
                rows.add(Reply.of("id", bank[0] + city[0] + i, "name", name, "address", address).data);
        }
        if ("其他".contains(keyword)) rows.add(Reply.of("id", "other", "name", "其他", "address", "未找到支行时手动填写").data);
        return rows;
    }

    /** A ledger entry as a transactions row: money signed with +/-. */
    static Map<String, String> row(Map<String, String> e) {
        String m = e.get("money");
        return Reply.of("title", e.get("title"), "money", m.startsWith("-") ? m : "+" + m,
                "balance", "余额 " + e.get("balance"), "time", e.get("time")).data;
    }

    static String money(double m) {
        return String.format("%.2f", m);
    }
}
