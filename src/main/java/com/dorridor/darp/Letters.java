/*
 * Builds one entry per letter from A to Z, lists their texts, and on a tap stores that letter's
 * code in the shared gl.ascii and closes. The tapped position indexes items directly, since both
 * lists are filled in the same order.
 */
package com.dorridor.darp;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Letter picker: the tapped letter's code goes to gl.ascii, and the caller's onResume searches
 * for it.
 */
public class Letters extends PBase {

	private ArrayList<clsClasses.clsLet> items = new ArrayList<clsClasses.clsLet>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_letters);
		super.InitBase();

		ArrayList<String> names = new ArrayList<String>();
		for (char c = 'A'; c <= 'Z'; c++) {
			clsClasses.clsLet item = clsCls.new clsLet();
			item.id = String.valueOf(c);
			// Each entry keeps the letter both as text and as its char.
			item.cod = c;
			items.add(item);
			names.add(item.id);
		}

		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: a tap on the second row, position 1, stores B.
				gl.ascii = items.get(position).cod;
				finish();
			}
		});
	}

}
