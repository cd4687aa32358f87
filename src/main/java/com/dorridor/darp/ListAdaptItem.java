/*
 * Adapts a list of clsItem rows to a ListView, inflating or reusing one row view per position and
 * setting its texts, icon, text color and highlight. The list is held by reference, so the
 * caller's changes show after notifyDataSetChanged. setSelectedIndex moves the highlight and
 * redraws.
 */
package com.dorridor.darp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridor.darp.clsClasses.clsItem;

import java.util.ArrayList;

/**
 * Rows of desc and fecha with the position mark (stat 1 gps_on, 0 gps_off). The row's text shows in
 * red for flag -1 (critical) and in green for flag 1 (visited); the selected row is highlighted.
 */
public class ListAdaptItem extends BaseAdapter {

	private ArrayList<clsItem> items;
	private LayoutInflater inflater;
	/**
	 * -1 matches no position, so no row is highlighted until one is chosen.
	 */
	private int selectedIndex = -1;

	public ListAdaptItem(Context context, ArrayList<clsItem> results) {
		items = results;
		inflater = LayoutInflater.from(context);
	}

	public void setSelectedIndex(int ind) {
		selectedIndex = ind;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so it shifts when rows are added or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps its old texts, colors and background, so every field is set again
		// below.
		if (convertView == null) convertView = inflater.inflate(R.layout.list_item, parent, false);

		clsItem item = items.get(position);
		TextView lblDesc = (TextView) convertView.findViewById(R.id.textView1);
		TextView lblDate = (TextView) convertView.findViewById(R.id.textView2);
		ImageView imgStat = (ImageView) convertView.findViewById(R.id.imageView1);

		lblDesc.setText(item.desc);
		lblDate.setText(item.fecha);
		imgStat.setImageResource(item.stat == 1 ? R.drawable.gps_on : R.drawable.gps_off);

		// Any flag other than -1 or 1 gets the normal text color.
		int mark = item.flag == -1 ? R.color.critical : item.flag == 1 ? R.color.visited : R.color.text;
		int color = convertView.getResources().getColor(mark, null);
		lblDesc.setTextColor(color);
		lblDate.setTextColor(color);

		// Resource 0 removes the background, clearing a highlight left on a recycled view.
		convertView.setBackgroundResource(position == selectedIndex ? R.color.selected : 0);
		return convertView;
	}

}
