/*
 * Walks a view tree and binds a HashMap of server strings into it. bind() recurses through
 * ViewGroups, filling views whose tag matches a key and wiring "<tag>_click" handlers. setClick()
 * attaches listeners that later go through doAction(), which either calls a public method of the
 * activity by reflection or opens the value as a url. WsViewAdapter reuses renderView for every
 * list row.
 */
package com.wenshi.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.app.base.config.Global;
import com.ws.app.http.ThreadPoolUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Binds a server data map into a view tree by the views' android:tag values.
 */
public class WsViewTools {

    /**
     * Every view under root (root included) whose String tag is a key of map shows that value: a
     * TextView gets it as text, an ImageView loads it as an image URL. A tagged view becomes
     * clickable when map holds "tag_click", root when map holds "_click". A null map changes
     * nothing. The rows inside a list are not entered; they are bound by their adapter.
     */
    public static void renderView(Activity a, View root, HashMap<String, String> map) {
        if (map == null || root == null) {
            return;
        }
        bind(a, root, map);
        // Set after bind, so when root's own tag also has a "<tag>_click" entry, the "_click"
        // action replaces that listener.
        if (map.containsKey("_click")) {
            setClick(a, root, map.get("_click"), map);
        }
    }

    private static void bind(Activity a, View v, HashMap<String, String> map) {
        if (v.getTag() instanceof String) {
            String tag = (String) v.getTag();
            if (map.containsKey(tag)) {
                // TextView is tested first, so subclasses such as Button and EditText get text;
                // e.g. tag "name" with {"name":"A","name_click":"open"} shows A and calls open on
                // tap.
                if (v instanceof TextView) {
                    ((TextView) v).setText(map.get(tag));
                } else if (v instanceof ImageView) {
                    ThreadPoolUtils.getImgFromServer(map.get(tag), (ImageView) v);
                }
            }
            if (map.containsKey(tag + "_click")) {
                setClick(a, v, map.get(tag + "_click"), map);
            }
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(a, group.getChildAt(i), map);
            }
        }
    }

    private static void setClick(final Activity a, View v, final String action, final HashMap<String, String> map) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAction(a, view, action, map);
            }
        });
    }

    /**
     * Calls the activity's public method named action taking (View, HashMap), else the one taking
     * (HashMap); any other action is a url for Global.parseUrlShow.
     */
    private static void doAction(Activity a, View v, String action, HashMap<String, String> map) {
        if (action != null) {
            try {
                // getMethod finds only public methods, inherited ones included; the (View,
                // HashMap) form is tried first and wins when both exist.
                Method m = a.getClass().getMethod(action, View.class, HashMap.class);
                invoke(m, a, v, map);
                return;
            } catch (NoSuchMethodException e) {
            }
            try {
                Method m = a.getClass().getMethod(action, HashMap.class);
                invoke(m, a, map);
                return;
            } catch (NoSuchMethodException e) {
            }
        }
        // Reached when action is null or the activity has neither matching method.
        Global.parseUrlShow(action, a);
    }

    private static void invoke(Method m, Activity a, Object... args) {
        try {
            m.invoke(a, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            // An exception thrown by the called method is rethrown as is when it is a
            // RuntimeException; checked ones and access failures are wrapped in RuntimeException.
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        }
    }
}
