/*
 * Builds a ListView in onCreate and passes it to wrapList, which a subclass may override to wrap
 * the list in another container; the result becomes the activity's content. Every initAdapterData
 * overload builds a WsViewAdapter and goes through setWsAdapter, which installs it and hides the
 * status views. Headers and footers are tracked in added, so that renderView can bind each server
 * map into them.
 */
package com.wenshi.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.wenshi.view.WsViewTools;
import com.wenshi.view.adapter.WsViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A header bar above a ListView that the framework builds; subclasses set no content. Rows come
 * from server maps through a WsViewAdapter.
 */
public abstract class WsListViewActivity extends WsActivity {
    ListView listView;
    WsViewAdapter adapter;
    /**
     * Headers and footers already added, each added once.
     */
    private ArrayList<View> added = new ArrayList<View>();
    private View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        // wrapList runs inside onCreate, so an override can rely on listView existing but on
        // nothing set up later.
        setContentView(wrapList(listView));
    }

    /**
     * The view that holds the list as content.
     */
    View wrapList(ListView list) {
        return list;
    }

    /**
     * Replaces the rows with data (null: none), each row from layoutId.
     */
    public void initAdapterData(ArrayList<HashMap<String, String>> data, int layoutId) {
        setWsAdapter(new WsViewAdapter(this, data, layoutId, null, null));
    }

    /**
     * Replaces the rows with data, each row from the layout f picks.
     */
    public void initAdapterData(ArrayList<HashMap<String, String>> data, WsViewAdapter.IWsViewGetLayoutId f) {
        setWsAdapter(new WsViewAdapter(this, data, 0, f, null));
    }

    /**
     * Replaces the rows with data; each bound row goes through f, which returns the view shown.
     */
    public void initAdapterData(ArrayList<HashMap<String, String>> data, int layoutId, WsViewAdapter.IWsViewRetView f) {
        setWsAdapter(new WsViewAdapter(this, data, layoutId, null, f));
    }

    /**
     * WsReFreshAndLoadMoreActivity overrides this to reset its paging state after every adapter
     * change.
     */
    void setWsAdapter(WsViewAdapter a) {
        adapter = a;
        listView.setAdapter(a);
        getWsWiewDelegate().showContent();
    }

    /**
     * The list has one header: a new view takes the place of the one added before.
     */
    public void addHeader(View v) {
        // A view already in added is ignored, so passing the current header again changes nothing;
        // a different view first removes the old one from both the list and added.
        if (v != null && !added.contains(v)) {
            if (header != null) {
                listView.removeHeaderView(header);
                added.remove(header);
            }
            header = v;
            added.add(v);
            listView.addHeaderView(v);
        }
    }

    public void addFoot(View v) {
        // Footers accumulate; only a repeat of the same view is ignored.
        if (v != null && !added.contains(v)) {
            added.add(v);
            listView.addFooterView(v);
        }
    }

    protected void initView() {
    }

    /**
     * Binds map into the added headers and footers; the rows are bound by the adapter.
     */
    @Override
    public void renderView(HashMap<String, String> map) {
        if (map == null) {
            return;
        }
        getWsWiewDelegate().showContent();
        // Each header and footer root is bound on its own, so a "_click" entry in map makes every
        // one of them clickable.
        for (View v : added) {
            WsViewTools.renderView(this, v, map);
        }
    }
}
