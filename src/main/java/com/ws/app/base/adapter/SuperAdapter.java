package com.ws.app.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter whose rows all use one layout; subclasses bind each row in bindData, which runs on
 * every getView, recycled rows included.
 */
public abstract class SuperAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mList;
    private int mLayoutId;

    public SuperAdapter(Context context, List<T> list, int layoutId) {
        this.mContext = context;
        this.mList = list;
        this.mLayoutId = layoutId;
    }

    public abstract void bindData(ViewHolder h, int position, T bean);

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            h = new ViewHolder(convertView);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        bindData(h, position, getItem(position));
        return convertView;
    }

    public static class ViewHolder {
        private View mRow;
        private SparseArray<View> mViews = new SparseArray<>();

        public ViewHolder(View row) {
            this.mRow = row;
        }

        /**
         * The row's child view with that id, looked up once and then kept.
         */
        public View findView(int id) {
            View v = mViews.get(id);
            if (v == null) {
                v = mRow.findViewById(id);
                mViews.put(id, v);
            }
            return v;
        }
    }
}
