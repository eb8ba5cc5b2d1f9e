package com.ws.app.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Plain HttpURLConnection requests that share one cookie store (cleared by HttpHeaderTool).
 */
public class HttpHelper {
    static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private static HttpHelper httpHelper;

    public static synchronized HttpHelper getHttpHelper() {
        if (httpHelper == null) {
            httpHelper = new HttpHelper();
        }
        return httpHelper;
    }

    /**
     * POSTs postdata as a form (or GETs url when post is false) and returns the body decoded in
     * charset; null on an I/O failure.
     */
    public String getHtmlBytes2(String url, String postdata, boolean post, String charset) {
        HttpURLConnection conn = null;
        try {
            URI uri = new URI(url);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            for (Map.Entry<String, List<String>> e : COOKIES.get(uri, conn.getRequestProperties()).entrySet()) {
                if (!e.getValue().isEmpty()) {
                    conn.setRequestProperty(e.getKey(), join(e.getValue()));
                }
            }
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                OutputStream out = conn.getOutputStream();
                out.write(postdata.getBytes(charset));
                out.close();
            }
            COOKIES.put(uri, conn.getHeaderFields());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return new String(body.toByteArray(), charset);
        } catch (IOException | URISyntaxException e) {
            Logger.e(GetHtmlRunnable.TAG, url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String join(List<String> cookies) {
        StringBuilder sb = new StringBuilder();
        for (String c : cookies) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
