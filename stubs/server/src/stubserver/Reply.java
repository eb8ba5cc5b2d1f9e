// Part of the stand-in for the app's backend, which can't be had here (see StubServer).
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds answers in the app's protocol: restype_-_data_-_list, data as k---v-_-k---v, list items joined by ##.
 * An empty list is sent as test---1 (the app drops items holding a "test" key).
 */
public class Reply {
    public final Map<String, String> data = new LinkedHashMap<>();

    public static Reply of(String... kv) {
        Reply r = new Reply();
        for (int i = 0; i + 1 < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    public Reply put(String k, Object v) {
        data.put(k, v == null ? "" : clean(String.valueOf(v)));
        return this;
    }

    public Reply putAll(Map<String, String> m) {
        for (Map.Entry<String, String> e : m.entrySet()) put(e.getKey(), e.getValue());
        return this;
    }

    public String ok() {
        return ok(null);
    }

    public String ok(List<? extends Map<String, String>> list) {
        if (list != null && data.get("listnum") == null) put("listnum", list.size());
        return "1_-_" + fields(data.isEmpty() ? Reply.of("ok", "1").data : data) + "_-_" + list(list);
    }

    public static String error(String msg, int code) {
        return "0_-_errormsg---" + clean(msg) + "-_-errorcode---" + code + "_-_test---1";
    }

    static String list(List<? extends Map<String, String>> list) {
        if (list == null || list.isEmpty()) return "test---1";
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> item : list) {
            if (sb.length() > 0) sb.append("##");
            sb.append(fields(item));
        }
        return sb.toString();
    }

    /** A key starting with "_" goes first: after "-_-" it would form the "_-_" separator. */
    static String fields(Map<String, String> m) {
        StringBuilder sb = new StringBuilder();
        List<Map.Entry<String, String>> entries = new java.util.ArrayList<>(m.entrySet());
        entries.sort((a, b) -> Boolean.compare(!a.getKey().startsWith("_"), !b.getKey().startsWith("_")));
        for (Map.Entry<String, String> e : entries) {
            if (sb.length() > 0) sb.append("-_-");
            sb.append(e.getKey()).append("---").append(e.getValue() == null ? "" : clean(e.getValue()));
        }
        return sb.toString();
    }

    /** Values may not hold the protocol's separators. */
    static String clean(String v) {
        return v.replace("---", "—").replace("-_-", "_").replace("_-_", "_").replace("##", "#");
    }
}
