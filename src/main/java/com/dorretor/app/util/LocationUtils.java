/*
 * Filters new location fixes against the last uploaded one, which is stored in Global prefs, so
 * that only meaningful moves are sent. The distance, time and speed thresholds it reads are the
 * values GPSService.getCheckInfo stores.
 */
package com.dorretor.app.util;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.ws.app.base.config.Global;
import com.ws.app.utils.StringUtils;

/**
 * 定位进行数值计算
 */

public class LocationUtils {

    private static long s_time;
    private static double s_lat;
    private static double s_lon;
    private static double lat_s;
    private static double lon_s;

    /**
     * Returns true when no previous fix is stored. Otherwise it returns false if fewer than
     * min_time whole seconds have passed, the move is under min_juli metres, or the speed exceeds
     * max_sudu. Example: previous fix 30 s earlier and 150 m away, with min_time 20, min_juli 50
     * and max_sudu 10: 30≥20, 150≥50 and 5≤10, so the fix uploads. A missing or non-numeric
     * threshold throws NumberFormatException.
     */
    public static boolean CheckLocation(double s_lon, double s_lat, long s_time) {
        boolean is_upload = true;
        String lon_s = Global.getSpGlobalUtil().getLon();
        String lat_s = Global.getSpGlobalUtil().getLat();
        if (!StringUtils.isEmpty(lat_s) && !StringUtils.isEmpty(lon_s)) {
            long time_s = Global.getSpGlobalUtil().getLocationTime();
            String min_time = Global.getSpGlobalUtil().getMin_time();
            float min_juli = Float.parseFloat(Global.getSpGlobalUtil().getMin_juli());
            float max_sudu = Float.parseFloat(Global.getSpGlobalUtil().getMax_sudu());

            LatLng latlngA = new LatLng(Double.parseDouble(lat_s), Double.parseDouble(lon_s));
            LatLng latlngB = new LatLng(s_lat, s_lon);
            float juli = AMapUtils.calculateLineDistance(latlngA, latlngB);
            // Integer division truncates, so 19.9 s counts as 19 s against min_time.
            if ((s_time - time_s) / 1000 < Long.parseLong(min_time)) {
                is_upload = false;
            }
            // Metres per second over the exact time between the fixes. For example, 100 m over
            // 20 s gives 5 per second.
            float sudu_s = juli / ((s_time - time_s) / 1000f);
            if (juli < min_juli) {
                is_upload = false;
            }
            if (sudu_s > max_sudu) {
                is_upload = false;
            }
        }
        return is_upload;
    }
}
