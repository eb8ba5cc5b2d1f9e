/*
 * Draws selectable type labels from string maps, each showing its "title" value. The label at
 * lastPosition gets the checked background and white text, and all others get the normal
 * background and dark text. A click only forwards the view, position and map to the callback; the
 * highlight moves only when the caller then calls setSelectPosition, which redraws every label.
 */
package com.dorretor.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ws.app.base.adapter.SuperAdapter;
import com.dorretor.app.R;

import java.util.HashMap;
import java.util.List;

public class MoneyDetailTypeAdapter extends SuperAdapter<HashMap<String, String>> {
    /**
     * Index of the highlighted label, starting at the first item; a value outside the list
     * highlights nothing.
     */
    private int lastPosition = 0;
    private OnClickCallback cb;

    public MoneyDetailTypeAdapter(Context context, List<HashMap<String, String>> mList) {
        super(context, mList, R.layout.money_detail_select_type_item);
    }

    @Override
    public void bindData(ViewHolder h, final int position, final HashMap<String, String> bean) {
        TextView cb_type = (TextView) h.findView(R.id.cb_type);
        cb_type.setFocusable(false);
        if (position == lastPosition) {
            cb_type.setBackgroundResource(R.drawable.money_detail_type_checked);
        } else {
            cb_type.setBackgroundResource(R.drawable.money_detail_type_normal);
        }
        int checked_color = mContext.getResources().getColor(R.color.white);
        int normal_color = mContext.getResources().getColor(R.color.title_333);
        cb_type.setTextColor(position == lastPosition ? checked_color : normal_color);
        cb_type.setText(bean.get("title"));
        cb_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Until setCallBack is called, label clicks do nothing.
                if (cb != null) {
                    cb.callback(v, position, bean);
                }
            }
        });
    }

    /**
     * Each bind compares its position with this field, so setting 2 and refreshing moves the
     * highlight to the third label.
     */
    public void setSelectPosition(int position) {
        this.lastPosition = position;
        notifyDataSetChanged();
    }

    public void setCallBack(OnClickCallback cb) {
        this.cb = cb;
    }

    public interface OnClickCallback {
        void callback(View v, int position, HashMap<String, String> bean);
    }
}
