/*
 * Backs a ListView with its own ArrayList of row maps, filled from the constructor's data and
 * extended by addData. getView takes the layout from the IWsViewGetLayoutId callback when one is
 * given and otherwise uses the fixed layoutId. It inflates that layout, binds the row's map into
 * it by tag, and lets an optional IWsViewRetView replace or adjust the result. Item ids are the
 * positions.
 */
package com.wenshi.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wenshi.view.WsViewTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List rows from server maps. Each row is inflated from its layout and bound with
 * WsViewTools.renderView, so row tags and "_click" work.
 */
public class WsViewAdapter extends BaseAdapter {

    /**
     * Picks the row layout per item; 0 gives an empty row.
     */
    public interface IWsViewGetLayoutId {
        int getLayoutId(HashMap<String, String> item, int postion);
    }

    /**
     * Gets each bound row and returns the view to show.
     */
    public interface IWsViewRetView {
        View resetView(int position, View cachelist, HashMap<String, String> data, ViewGroup viewgroup);
    }

    private Activity activity;
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private int layoutId;
    private IWsViewGetLayoutId layoutIdGetter;
    private IWsViewRetView retView;

    /**
     * data may be null (no rows). getLayoutId, when given, wins over layoutId.
     */
    public WsViewAdapter(Activity activity, ArrayList<HashMap<String, String>> data, int layoutId,
                         IWsViewGetLayoutId getLayoutId, IWsViewRetView retView) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.layoutIdGetter = getLayoutId;
        this.retView = retView;
        if (data != null) {
            // addAll copies the references into this adapter's own list, so later changes to the
            // caller's list are not seen, though the maps themselves are shared.
            list.addAll(data);
        }
    }

    /**
     * The fixed row layout given to the constructor.
     */
    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Appends rows; null adds nothing.
     */
    public void addData(ArrayList<HashMap<String, String>> data) {
        if (data != null) {
            list.addAll(data);
        }
        // Notifies even when nothing was added.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row is always inflated anew, never taken from convertView, so no row of another layout,
     * and no click or image of an earlier item, is reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> item = list.get(position);
        int id = layoutIdGetter != null ? layoutIdGetter.getLayoutId(item, position) : layoutId;
        if (id == 0) {
            // A blank view still takes a place in the list, so rows stay aligned with list
            // positions.
            return new View(activity);
        }
        // With attachToRoot false the AdapterView adds the row itself, while parent still supplies
        // the layout params.
        View row = LayoutInflater.from(activity).inflate(id, parent, false);
        WsViewTools.renderView(activity, row, item);
        return retView != null ? retView.resetView(position, row, item, parent) : row;
    }
}
