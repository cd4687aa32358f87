package com.dorridor.darp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorridor.darp.clsClasses.clsItem;

import java.util.ArrayList;

/**
 * The rows of ListAdaptItem without the position mark, for the home screen's routes.
 */
public class ListAdaptRuta extends ListAdaptItem {

	public ListAdaptRuta(Context context, ArrayList<clsItem> results) {
		super(context, results);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.imageView1).setVisibility(View.GONE);
		return view;
	}

}
