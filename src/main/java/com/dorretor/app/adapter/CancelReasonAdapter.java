/*
 * Shows a list of cancel-reason beans as rows, each with a title and a checkbox. The checked flag
 * is stored in the shared beans rather than in the row views, and each redraw copies it back onto
 * the checkbox. A click on a row's checkbox clears every bean's flag and then sets only the
 * clicked bean's flag. It then redraws the list and passes the chosen title and position to the
 * listener registered with setGetCheck.
 */
package com.dorretor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorretor.app.R;
import com.dorretor.app.bean.CancalOrder;

import java.util.ArrayList;
import java.util.List;

public class CancelReasonAdapter extends BaseAdapter {
	public List<CancalOrder> list = new ArrayList<CancalOrder>();
	public Context context;
	public LayoutInflater inflater;

	private GetIsCheckListener getIsCheckListener;

	public CancelReasonAdapter(Context context, List<CancalOrder> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Registers the receiver of click results; it must be set before the first checkbox click,
	 * because onClick calls it without a null check.
	 */
	public void setGetCheck(GetIsCheckListener getIsCheckListener) {
		this.getIsCheckListener = getIsCheckListener;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: the holder cached in the view tag saves repeated findViewById lookups
		// when an old row is reused.
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_cancelreason_check,
					parent, false);

			holder.cancelreason_reason = (TextView) convertView
					.findViewById(R.id.cancelreason_reason);
			holder.cancelreason_checkbox = (CheckBox) convertView
					.findViewById(R.id.cancelreason_checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The check state is reapplied from the bean on every bind, so a recycled row never keeps
		// a tick from the item it showed before.
		holder.cancelreason_checkbox.setChecked(list.get(position).getCheck());
		holder.cancelreason_reason.setText(list.get(position).getTitle());
		holder.cancelreason_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Every flag is cleared before the clicked one is set, so after a click exactly
				// one bean is checked; with three reasons, clicking index 1 leaves false, true,
				// false.
				for (int j = 0; j < list.size(); j++) {
					list.get(j).setCheck(false);
				}
				list.get(position).setCheck(true);
				String reason = list.get(position).getTitle();
				// The redraw makes rows bound earlier drop their ticks, since each row reads its
				// bean again in getView.
				notifyDataSetChanged();
				getIsCheckListener.getCheck(reason, position);

			}
		});

		return convertView;
	}

	public interface GetIsCheckListener {
		public void getCheck(String reason, int position);
	}

	class ViewHolder {
		TextView cancelreason_reason;
		CheckBox cancelreason_checkbox;
	}

}
