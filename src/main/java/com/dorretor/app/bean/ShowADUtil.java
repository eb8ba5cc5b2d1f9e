/*
 * Adds an ImageView to the given FrameLayout, centred and full width, with adjustViewBounds
 * letting its height follow the image's aspect ratio, and then starts loading adImg into it. Each
 * call adds another view. A tap removes only the tapped view, and only after that is adClick
 * handed to Global.parseUrlShow.
 */
package com.dorretor.app.bean;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ws.app.base.config.Global;
import com.ws.app.http.ThreadPoolUtils;

/**
 * Shows the home screen's ad image over the middle of the screen; tapping it takes it away and
 * opens the ad's link.
 */
public class ShowADUtil {

    public static void addADImage(final Activity activity, final FrameLayout root, String adImg, final String adClick) {
        ImageView iv = new ImageView(activity);
        iv.setAdjustViewBounds(true);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(v);
                Global.parseUrlShow(adClick, activity);
            }
        });
        root.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ThreadPoolUtils.getImgFromServer(adImg, iv);
    }
}
