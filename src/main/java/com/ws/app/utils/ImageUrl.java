package com.ws.app.utils;

import com.ws.app.http.Config;

public class ImageUrl {

    /** The full address of an uploaded avatar, given the name the upload returned. */
    public static String getMiddleAvatarUrlByUid(String name) {
        return Config.getAvatarPre() + name;
    }
}
