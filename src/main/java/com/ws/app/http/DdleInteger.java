package com.ws.app.http;

public class DdleInteger {

    /**
     * Integer.parseInt that gives 0 for null or non-numeric text.
     */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
