package com.ws.app.http;

public class HttpHeaderTool {

    /**
     * Empties the cookie store that HttpHelper's requests share.
     */
    public static void clearCookie() {
        HttpHelper.COOKIES.getCookieStore().removeAll();
    }
}
