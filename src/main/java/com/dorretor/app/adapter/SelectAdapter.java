/*
 * Supplies a list of string maps to an AdapterView. Rows are built either by a caller-set
 * GetViewFunction or, when none is set, by inflating select_item and showing the map's "name"
 * value. The default path ignores convertView and inflates a new row on every call.
 */
package com.dorretor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorretor.app.R;

import java.util.HashMap;
import java.util.List;

public class SelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<HashMap<String, String>> mList;
    private GetViewFunction mgetViewFunction;

    public SelectAdapter(Context pContext, List<HashMap<String, String>> pList) {
        mContext = pContext;
        mList = pList;
    }

    /**
     * Once set, the hook builds every row and receives the recycled view; passing null goes back
     * to the default rows.
     */
    public void setgetViewFunction(GetViewFunction pGetViewFunction) {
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
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int pos, View pView, ViewGroup parent) {
        View view;
        if (mgetViewFunction != null) {
            view = mgetViewFunction.getView(pos, pView, parent);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.select_item,
                    parent, false);
            ((TextView) view.findViewById(R.id.textView)).setText(mList
                    .get(pos).get("name"));
        }
        return view;
    }

    public interface GetViewFunction {
        public View getView(int pos, View pView, ViewGroup parent);
    }

    /**
     * Removes from the same list object the caller passed in; the view changes only after the
     * caller calls notifyDataSetChanged.
     */
    public void remove(int t) {
        mList.remove(t);
    }
}
