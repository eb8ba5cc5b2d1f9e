package com.ws.app.utils.editor;

import java.util.ArrayList;

/** The images picked through DdleEditor (their content addresses), in picking order. */
public class Bimp {

    public static ArrayList<String> drr = new ArrayList<String>();

    public static void clearArrayList() {
        drr.clear();
    }
}
