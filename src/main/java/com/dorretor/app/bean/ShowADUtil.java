package com.dorretor.app.bean;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ws.app.base.config.Global;
import com.ws.app.http.ThreadPoolUtils;

/**
 * Shows the home screen's ad image over the screen; tapping it opens the ad's link.
 */
public class ShowADUtil {

    public static void addADImage(final Activity activity, ViewGroup root, String adImg, final String adClick) {
        ImageView iv = new ImageView(activity);
        iv.setAdjustViewBounds(true);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.parseUrlShow(adClick, activity);
            }
        });
        root.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ThreadPoolUtils.getImgFromServer(adImg, iv);
    }
}
