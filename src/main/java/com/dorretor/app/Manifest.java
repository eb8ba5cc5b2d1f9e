/*
 * Holds the app's custom permission name as a string constant.
 */
package com.dorretor.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dorretor.app.permission.JPUSH_MESSAGE";
    }
}
