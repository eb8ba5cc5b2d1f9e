// Part of the stand-in for the app's backend, which can't be had here (see StubServer).
package stubserver;

import java.util.List;
import java.util.Map;

/** The form fields of one POST /api.php request. */
public class Req {
    public final Map<String, String> params;
    public final String host;

    public Req(Map<String, String> params, String host) {
        this.params = params;
        this.host = host;
    }

    /** The field's value, "" when absent. */
    public String get(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** The field's value; a missing or empty one is refused with msg. */
    public String need(String key, String msg) throws Fail {
        String v = get(key);
        if (v.isEmpty()) throw new Fail(msg);
        return v;
    }

    /** Page n (the "n" field, from 0) of all, size items a page; past the end it is empty. */
    public <T> List<T> page(List<T> all, int size) {
        int from = Math.min(Math.max(0, getInt("n", 0)) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The account whose token is u_token; an unknown token asks the app to log in again (10086). */
    public State.Account account() throws Fail {
        State.Account a = State.byToken(get("u_token"));
        if (a == null) throw new Fail("请重新登录", 10086);
        return a;
    }
}
