/*
 * Lays out a horizontal bar in code when inflated from XML. A fixed back label sits on the left,
 * and on its right the title, read from the layout's android:text, takes the remaining width.
 */
package com.ws.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header bar: a back text that finishes the hosting activity, then the android:text of the
 * layout as the title.
 */
public class DdleCommonTopBar extends LinearLayout {

    public DdleCommonTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With a one-entry attribute array, index 0 is android:text; a missing attribute gives a
        // null title and an empty TextView. The TypedArray is recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();
        TextView back = new TextView(context);
        back.setText("返回");
        back.setTextColor(Color.DKGRAY);
        back.setTextSize(16);
        // The padding is in raw pixels, not dp.
        back.setPadding(24, 24, 24, 24);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when the view's context is itself an Activity; a wrapped context
                // leaves the tap without effect.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        addView(back);
        TextView tv = new TextView(context);
        tv.setText(title);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 takes whatever the back label leaves, so the title is centred in
        // that space, not across the whole bar.
        addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
