// Part of the stand-in for the app's backend, which can't be had here (see StubServer).
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The stand-in backend's in-memory state, shared by all actions. */
public class State {
    public static final AtomicInteger IDS = new AtomicInteger(100);
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** SMS codes by purpose and phone ("register:138..."). */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();

    /** The seeded driver that the README names. */
    public static final String SEED_PHONE = "13800000001";
    public static final String SEED_PASSWORD = "123456";

    static {
        Account a = newAccount(SEED_PHONE, SEED_PASSWORD);
        a.name = "张师傅";
        a.tradePass = "666666";
    }

    public static class Account {
        public String id, phone, password, tradePass = "", token = "", name = "", avatar = "";
        public boolean onDuty;
        public double balance;
        /** Profile and certification fields, and anything else an action keeps for this driver. */
        public final Map<String, String> info = new ConcurrentHashMap<>();
        /** The location track that dj_mylocation/index uploads. */
        public final List<String[]> track = new ArrayList<>();
        /** Money in and out, newest last: each entry holds title, money (signed), balance, time and kind. */
        public final List<Map<String, String>> ledger = new ArrayList<>();
    }

    public static class Order {
        public String id, customerPhone, from = "", to = "", lat = "", lon = "", driverId = "", offeredTo = "";
        /** open, offered, accepted, started, settled, rated, cancelled */
        public String status = "open";
        public final Set<String> refusedBy = new HashSet<>();
        public final Map<String, String> info = new LinkedHashMap<>();
        public long created = System.currentTimeMillis();
    }

    public static String nextId() {
        return String.valueOf(IDS.incrementAndGet());
    }

    public static synchronized Account newAccount(String phone, String password) {
        Account a = new Account();
        a.id = nextId();
        a.phone = phone;
        a.password = password;
        accounts.put(a.id, a);
        return a;
    }

    public static Account byPhone(String phone) {
        for (Account a : accounts.values()) if (a.phone.equals(phone)) return a;
        return null;
    }

    public static Account byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Account a : accounts.values()) if (token.equals(a.token)) return a;
        return null;
    }

    /** Hands out a new token for the account, replacing the old one. */
    public static String login(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        return a.token;
    }

    /** Adds amount (negative for money out) to the balance and records it in the ledger. */
    public static Map<String, String> book(Account a, double amount, String title, String kind) {
        a.balance = Math.round((a.balance + amount) * 100) / 100.0;
        Map<String, String> e = new LinkedHashMap<>();
        e.put("title", title);
        e.put("money", String.format("%.2f", amount));
        e.put("balance", String.format("%.2f", a.balance));
        e.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        e.put("kind", kind);
        a.ledger.add(e);
        return e;
    }

    public static Order newOrder(String customerPhone) {
        Order o = new Order();
        o.id = nextId();
        o.customerPhone = customerPhone;
        orders.put(o.id, o);
        return o;
    }

    /** "Sends" an SMS code: prints it to the server's log and keeps it for the check. */
    public static String sendCode(String purpose, String phone) {
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        codes.put(purpose + ":" + phone, code);
        System.out.println("[stub-server] SMS code for " + phone + " (" + purpose + "): " + code);
        return code;
    }

    /** Checks and uses up a code; a wrong or missing one is refused. */
    public static void checkCode(String purpose, String phone, String code) throws Fail {
        String key = purpose + ":" + phone;
        if (code == null || code.isEmpty() || !code.equals(codes.get(key))) throw new Fail("验证码错误");
        codes.remove(key);
    }
}
