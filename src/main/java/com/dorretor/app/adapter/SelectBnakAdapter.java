/*
 * Lists banks from string maps. By default each row is inflated from item_addbank, shows the map's
 * "name" value and loads the "icon" value into an image through ThreadPoolUtils. A caller-set
 * SelectAdapter.GetViewFunction replaces this and builds every row itself. The default path
 * inflates a fresh row on each call and never reuses convertView.
 */
package com.dorretor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.R;

import java.util.HashMap;
import java.util.List;

public class SelectBnakAdapter extends BaseAdapter {
    private Context mContext;
    private List<HashMap<String, String>> mList;
    /**
     * Typed as SelectAdapter's hook interface, so one implementation can serve both adapters.
     */
    private SelectAdapter.GetViewFunction mgetViewFunction;

    public SelectBnakAdapter(Context pContext, List<HashMap<String, String>> pList) {
        mContext = pContext;
        mList = pList;
    }

    public void setgetViewFunction(SelectAdapter.GetViewFunction pGetViewFunction) {
        mgetViewFunction = pGetViewFunction;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public HashMap<String, String> getItem(int item) {
        return mList.get(item);
    }

    @Override
    public long getItemId(int item) {
        // Every id is 0, so item ids do not identify a bank.
        return 0;
    }

    @Override
    public View getView(int pos, View pView, ViewGroup parent) {
        View view;
        if (mgetViewFunction != null) {
            view = mgetViewFunction.getView(pos, pView, parent);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_addbank,
                    parent, false);
            ((TextView) view.findViewById(R.id.bank_textview)).setText(mList
                    .get(pos).get("name"));
            // The generic findViewById returns ImageView directly, so no cast is needed.
            ImageView  iv_Bank=view.findViewById(R.id.bank_img);

            ThreadPoolUtils.getImgFromServer(mList.get(pos).get("icon"), iv_Bank);


        }
        return view;
    }

    public interface GetViewFunction {
        public View getView(int pos, View pView, ViewGroup parent);
    }

    /**
     * Edits the shared list by index without notifying the list view; the caller must refresh it.
     */
    public void remove(int t) {
        mList.remove(t);
    }
}
