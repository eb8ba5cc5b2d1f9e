// Part of the stand-in for the app's backend, which can't be had here (see StubServer).
package stubserver;

import java.util.Map;

/** The map's input tips (restapi.amap.com/v3/assistant/inputtips), filtered from a few seeded places. */
public class TipsActions {
    /** id, name, district, adcode, location, address. */
    static final String[][] PLACES = {
            {"B000A83M61", "北京西站", "北京市丰台区", "110106", "116.321733,39.894581", "莲花池东路118号"},
            {"B000A83C36", "北京南站", "北京市丰台区", "110106", "116.378517,39.865246", "永外大街车站路12号"},
            {"B000A8UIN8", "首都国际机场", "北京市顺义区", "110113", "116.603039,40.080525", "机场路"},
            {"B000A60DA1", "天安门广场", "北京市东城区", "110101", "116.397755,39.903179", "东长安街"},
            {"B00140MVXH", "上海虹桥站", "上海市闵行区", "310112", "121.320081,31.194076", "申贵路1500号"}};

    static String inputtips(Map<String, String> query) {
        String key = query.getOrDefault("key", "").trim(), words = query.getOrDefault("keywords", "").trim();
        // Any non-empty key is accepted here, unlike the real inputtips service, which checks the
        // key against registered keys; tips come only from the five seeded PLACES.
        if (key.isEmpty()) return "{\"status\":\"0\",\"info\":\"INVALID_USER_KEY\",\"infocode\":\"10001\"}";
        if (words.isEmpty()) return "{\"status\":\"0\",\"info\":\"MISSING_REQUIRED_PARAMS\",\"infocode\":\"20001\"}";
        StringBuilder tips = new StringBuilder();
        int count = 0;
        for (String[] p : PLACES) {
            if (!p[1].contains(words) && !(p[2] + p[5]).contains(words)) continue;
            if (count++ > 0) tips.append(',');
            tips.append(String.format("{\"id\":\"%s\",\"name\":\"%s\",\"district\":\"%s\",\"adcode\":\"%s\","
                    + "\"location\":\"%s\",\"address\":\"%s\",\"typecode\":\"\"}", (Object[]) p));
        }
        return "{\"status\":\"1\",\"count\":\"" + count + "\",\"info\":\"OK\",\"infocode\":\"10000\",\"tips\":[" + tips + "]}";
    }
}
