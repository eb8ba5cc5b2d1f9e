/*
 * Shows a list of string maps as rows, each holding an icon, a title and a status line. The icon
 * is fetched from the map's "logo" value through ThreadPoolUtils, and the status text is tinted
 * with the map's "color" value. Row views are found once, kept in a holder and stored as the
 * view's tag so that recycled rows skip the lookups.
 */
package com.dorretor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DriverRenZhenAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept as a field but overwritten on every getView call, so it only ever refers to the row
	 * being bound at that moment.
	 */
	private HolderAllView holderView;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> list;

	public DriverRenZhenAdapter(Context pContext, ArrayList<HashMap<String, String>> pBeans) {
		context = pContext;
		list = pBeans;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holderView = new HolderAllView();
			// A null parent means the root layout parameters in the item XML are not applied when
			// the row is inflated.
			convertView = inflater.inflate(R.layout.item_driverident_activity, null);

			holderView.title = (TextView) convertView.findViewById(R.id.tv_title);
			holderView.tv_commit = (TextView) convertView.findViewById(R.id.tv_commit);
			holderView.iv_icon = (ImageView) convertView.findViewById(R.id.ic_icon);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderAllView) convertView.getTag();
		}
		 ThreadPoolUtils.getImgFromServer(list.get(position).get("logo"),
                 holderView.iv_icon);
		holderView.title.setText(list.get(position).get("title"));
		holderView.tv_commit.setText(list.get(position).get("status"));
		// Color.parseColor accepts forms such as "#FF8800" or a color name; a missing or malformed
		// "color" value makes it throw instead of drawing the row.
		holderView.tv_commit.setTextColor(Color.parseColor(list.get(position).get("color")));
		return convertView;
	}

	private class HolderAllView {
		TextView title, tv_commit;
		ImageView iv_icon;
	}

}
