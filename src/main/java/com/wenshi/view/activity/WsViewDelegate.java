/*
 * Builds the whole view tree of a WsActivity in code. The root FrameLayout holds a vertical
 * LinearLayout with a 48dp header and a body that takes the remaining height. The body stacks
 * content, emptyView and errorView in that order, so a visible error view lies over the empty
 * view, which lies over the content. WsActivity places its layout in content. The render and show
 * methods switch the two status views and call back into the activity to stop a refresh or to
 * reload.
 */
package com.wenshi.view.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wenshi.view.adapter.WsViewAdapter;

/**
 * Screen frame of a Ws* activity: a header bar (left button, centre title) above the content,
 * with an empty view and an error view that cover the content when shown.
 */
public class WsViewDelegate {
    private WsActivity activity;
    private FrameLayout root;
    private FrameLayout header;
    private TextView left;
    private TextView center;
    private TextView emptyView;
    private TextView errorView;
    /**
     * Holds the activity's own content.
     */
    FrameLayout content;

    WsViewDelegate(final WsActivity activity) {
        this.activity = activity;
        // Sizes are dp scaled by density: with density 3, pad is 36 px and the header 144 px; text
        // sizes use TextView's default unit, sp.
        float dp = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * dp);

        header = new FrameLayout(activity);
        header.setBackgroundColor(Color.WHITE);
        left = new TextView(activity);
        left.setTextColor(0xff333333);
        left.setTextSize(15);
        left.setGravity(Gravity.CENTER_VERTICAL);
        left.setPadding(pad, 0, pad, 0);
        left.setCompoundDrawablePadding((int) (4 * dp));
        // Installs the default finish behaviour until setHeaderLeft supplies a listener.
        setLeftListener(null);
        header.addView(left, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        center = new TextView(activity);
        center.setTextColor(0xff333333);
        center.setTextSize(18);
        center.setSingleLine(true);
        // Gravity.CENTER within the bar centres the title across the full width, whatever the
        // width of the left button.
        header.addView(center, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        content = new FrameLayout(activity);
        emptyView = statusView("暂无数据");
        errorView = statusView("加载失败，点击重新加载");
        // The error view gets the root's background colour, so it hides the content under it;
        // emptyView has no background, so the content shows through it.
        errorView.setBackgroundColor(0xfff3f4f5);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view is hidden first so the reload starts from the content; a new
                // failure can show it again.
                showContent();
                activity.onReLoadContent();
            }
        });
        FrameLayout body = new FrameLayout(activity);
        body.addView(content);
        // Views added to a FrameLayout without params fill it, so both status views cover the
        // whole body.
        body.addView(emptyView);
        body.addView(errorView);

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the body all the height left after the header.
        column.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * dp)));
        column.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root = new FrameLayout(activity);
        root.setBackgroundColor(0xfff3f4f5);
        root.addView(column);
    }

    private TextView statusView(String text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(0xff333333);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.GONE);
        return tv;
    }

    private void setLeftListener(View.OnClickListener l) {
        if (l == null) {
            l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            };
        }
        left.setOnClickListener(l);
    }

    public void setHeadercenter(String title) {
        center.setText(title);
    }

    /**
     * A null listener makes the button finish the activity.
     */
    public void setHeaderLeft(int drawableRes, String text, View.OnClickListener l) {
        // A drawableRes of 0 removes the icon.
        left.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        left.setText(text);
        setLeftListener(l);
    }

    public void setHeaderLeft(String text) {
        // Only the text changes; the icon and the listener stay.
        left.setText(text);
    }

    public void setHeaderVisible(boolean visible) {
        header.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows "暂无数据" over the content, unless the screen's list still holds rows (an empty later
     * page). It takes no touches, so the content below still scrolls and refreshes.
     */
    public void renderEmptyView() {
        errorView.setVisibility(View.GONE);
        // On a list screen, an adapter that still holds rows keeps the empty view hidden; any
        // other activity always shows it.
        WsViewAdapter rows = activity instanceof WsListViewActivity ? ((WsListViewActivity) activity).adapter : null;
        emptyView.setVisibility(rows != null && rows.getCount() > 0 ? View.GONE : View.VISIBLE);
        activity.stopRefreshing();
    }

    /**
     * Covers the content with an error view; tapping it hides it and calls onReLoadContent().
     */
    public void renderErrorView() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        activity.stopRefreshing();
    }

    /**
     * The frame on screen that holds header and content; a view added to it lies over both.
     */
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Hides the empty and error views again.
     */
    void showContent() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }
}
