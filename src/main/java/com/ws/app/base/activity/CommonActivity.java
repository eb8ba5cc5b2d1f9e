package com.ws.app.base.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wenshi.view.WsViewTools;

import java.util.HashMap;

/**
 * A plain Activity that is its own click listener. initView() runs after each setContentView, so
 * subclasses look up their views there.
 */
public class CommonActivity extends Activity implements View.OnClickListener {
    /** Main-looper handler passed to requests; it ignores the raw messages. */
    protected Handler mhandler = new Handler(Looper.getMainLooper());

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initView();
    }

    protected void initView() {
    }

    @Override
    public void onClick(View v) {
    }

    public void showLong(String msg) {
        Toast.makeText(this, msg == null ? "" : msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Binds the map into the content view; a null map changes nothing.
     */
    public void renderView(HashMap<String, String> map) {
        if (map == null) {
            return;
        }
        WsViewTools.renderView(this, findViewById(android.R.id.content), map);
    }

    public void setTextValue(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }
}
