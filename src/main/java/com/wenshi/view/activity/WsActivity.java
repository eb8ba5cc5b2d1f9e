/*
 * Base for screens built on a WsViewDelegate. onCreate installs the delegate's root as the window
 * content. The overridden setContentView calls then place a subclass's layout inside the
 * delegate's content frame, clearing earlier content and hiding the status views. renderView binds
 * a server map into that content by tag. Subclasses must call super.onCreate before
 * setContentView, because the delegate does not exist until then.
 */
package com.wenshi.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.wenshi.view.WsViewTools;

import java.util.HashMap;

/**
 * An activity whose content sits under the header bar of its WsViewDelegate. setContentView puts
 * the subclass's content into the delegate's frame.
 */
public abstract class WsActivity extends Activity implements View.OnClickListener {
    /**
     * On the main looper, so server callbacks passed through it may touch views.
     */
    protected Handler mhandler = new Handler(Looper.getMainLooper());
    private WsViewDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new WsViewDelegate(this);
        // The superclass method is called because this class's own override would try to put the
        // root inside its own content frame.
        super.setContentView(delegate.getRoot());
    }

    public WsViewDelegate getWsWiewDelegate() {
        return delegate;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated against the content frame with attachToRoot false, so it gets FrameLayout
        // layout params; setContentView(View) then adds it.
        setContentView(getLayoutInflater().inflate(layoutResID, delegate.content, false));
    }

    @Override
    public void setContentView(View view) {
        delegate.content.removeAllViews();
        delegate.content.addView(view);
        delegate.showContent();
    }

    /**
     * Binds map into the content (see WsViewTools.renderView); null changes nothing.
     */
    public void renderView(HashMap<String, String> map) {
        if (map == null) {
            return;
        }
        // An empty or error view left from an earlier load is hidden before the new data is bound.
        delegate.showContent();
        WsViewTools.renderView(this, delegate.content, map);
    }

    /**
     * Inflates layoutId as the content, keeping the header, and binds map into it.
     */
    public void renderView(HashMap<String, String> map, int layoutId) {
        setContentView(layoutId);
        renderView(map);
    }

    /**
     * A long toast; a null message shows nothing.
     */
    public void showLong(String msg) {
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Called when the user taps the error view.
     */
    public abstract void onReLoadContent();

    /**
     * Ends a pull-to-refresh in progress; only the refreshing list has one.
     */
    void stopRefreshing() {
    }
}
