/*
 * Android screen that lists active clients from the Cliente table, narrows the list as the user
 * types words, and marks rows that lack a stored location or whose last visit is missing or older
 * than 28 days. Tapping a row either opens the client screen or, when gl.selmode is nonzero,
 * closes the screen so the caller can read gl.cliid. A dialog adds a new client with the next free
 * ID and opens it. The inherited browse flag is set before leaving for another screen and read in
 * onResume, which then reloads the list or jumps to the letter picked on the Letters screen.
 */
package com.dorridor.darp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

public class ClientList extends PBase {

	private ListView listView;
	private EditText txtCod;
	private ArrayList<clsClasses.clsItem> items = new ArrayList<clsClasses.clsItem>();
	private ListAdaptItem adapter;

	/**
	 * selpos is the last tapped position, used as a fallback when the selected ID drops out of a
	 * filtered list; flim is the cutoff day, 28 days before today, in the date encoding du uses.
	 */
	private int selpos,flim;

	private StartAppAd startAppAd = new StartAppAd(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_client_list);
		super.InitBase();

		listView = (ListView) findViewById(R.id.listView1);
		txtCod = (EditText) findViewById(R.id.editText1);

		if (savedInstanceState==null) {
		} else {
			restoreInstance(savedInstanceState);
		}

		lg=new AppLang(this, gl.lang);

		// Reset so a caller in selection mode sees 0 unless a row is actually tapped.
		gl.cliid=0;

		flim = du.addDays(du.getActDate(),-28);

		initStartApp();

		setHandlers();
		listItems();

	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("lang", gl.lang);
		savedInstanceState.putInt("selmode", gl.selmode);
		savedInstanceState.putInt("rutaid", gl.rutaid);
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreInstance(savedInstanceState);
	}

	/**
	 * If reading the bundle throws, all three settings fall back to 0.
	 */
	private void restoreInstance(Bundle savedInstanceState) {
		try {
			gl.lang = savedInstanceState.getInt("lang");
			gl.selmode = savedInstanceState.getInt("selmode");
			gl.rutaid = savedInstanceState.getInt("rutaid");
		}
		catch (Exception e) {
			gl.lang=0; gl.selmode=0;gl.rutaid=0;
		}
	}

	public void addClient(View view) {
		inputName();
	}

	public void showLetters(View view) {
		// browse=2 makes onResume scroll to the letter chosen in Letters instead of reloading.
		browse=2;
		Intent intent = new Intent(this, Letters.class);
		startActivity(intent);
	}

	public void lastScreen(View view) {
		super.finish();
	}

	private void setHandlers(){
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				try {
					clsClasses.clsItem item = (clsClasses.clsItem) listView.getItemAtPosition(position);
					adapter.setSelectedIndex(position);
					// Both click handlers record the selection the same way; listItems later uses
					// selid and selpos to restore it.
					selidx = position; selpos=position;
					selid = item.id;
					gl.cliid=item.id;
					if (gl.selmode==0) showItem();
					else finish();
				} catch (Exception e) {
					mu.msgbox(e.getMessage());
				}
			}
		});

		listView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			// Returning true consumes the long press, so it only selects and never opens the
			// client.
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					clsClasses.clsItem item = (clsClasses.clsItem) listView.getItemAtPosition(position);
					adapter.setSelectedIndex(position);
					selidx = position; selpos=position;
					selid = item.id;
					gl.cliid=item.id;
				} catch (Exception e) {
					mu.msgbox(e.getMessage());
				}
				return true;
			}
		});

		txtCod.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			// Every keystroke rebuilds the query and the adapter.
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				listItems();
			}
		});

	}

	private void listItems() {
		String sf;
		Cursor dt; int ff,spos=-1,p=0;
		double px,py;

		items.clear();

		sf=txtCod.getText().toString();

		try {

			sql="SELECT ID,Nombre,posx,posy,uvis FROM Cliente WHERE Activo=1 ";
			// Each space-separated word becomes its own LIKE term, and the terms are joined with
			// AND and closed by (1=1); for example "ana per" gives (Nombre LIKE '%ana%') AND
			// (Nombre LIKE '%per%') AND (1=1).
			if (!mu.emptystr(sf)) {
				sf=sf+" "; String s1, fp;
				sql+=" AND ( ";
				s1=" ";
				String[] sp=sf.split(" ");
				for (int i =0;i<sp.length;i++) {
					fp=sp[i];
					// Quotes are doubled so the search text stays inside the SQL literal
					s=" (Nombre LIKE '%"+fp.replace("'","''")+"%') "+" AND ";
					s1+=s;
				}

				sql+=s1+"(1=1) ) ";
			}

			sql+="ORDER BY Nombre";

			dt=Con.OpenDT(sql);
			dt.moveToFirst();

			while (!dt.isAfterLast()) {
				clsClasses.clsItem item = clsCls.new clsItem();

				item.id = dt.getInt(0);
				// Remembers where the previously selected client landed, so the highlight follows
				// it after refiltering.
				if (item.id==selid) spos=p;
				item.desc = dt.getString(1);

				item.stat= 1;
				px=dt.getDouble(2);py=dt.getDouble(3);
				// stat 0 means both coordinates are zero, i.e. no location stored.
				if (px==0 && py==0) item.stat = 0;

				item.flag=0;
				ff=dt.getInt(4);
				item.fecha=du.sfechalocal(ff)+" "+du.dayweekshort(ff);
				// flag -1 when the last visit is 0 (never) or earlier than flim.
				if (ff==0 || ff<flim) {
					item.flag=-1;
				}

				s=dt.getString(1);
				s=s.toUpperCase();
				// The first letter in upper case feeds searchLetter; an exception here or earlier
				// shows a message and keeps the rows already added.
				item.cod=s.charAt(0);

				items.add(item);
				dt.moveToNext(); p++;
			}
			dt.close();
		} catch (Exception e) {
			mu.msgbox( e.getMessage());
		}

		adapter = new ListAdaptItem(this, items);
		listView.setAdapter(adapter);

		// When the old ID is not found, the old position is clamped to the last row; for example
		// selpos 7 with 5 rows gives 4.
		if (spos<0) {
			spos=selpos;
			if (spos>=items.size()-1) {
				spos=items.size()-1;
			}
		}

		try {
			listView.setSelection(spos);
			adapter.setSelectedIndex(spos);
			listView.smoothScrollToPosition(spos);
		} catch (Exception e) {
		}

	}

	private void createItem(String sn) {
		try {
			// Names shorter than two characters are rejected.
			if (sn.length()<2) throw new Exception();
		} catch (Exception e) {
			mu.msgbox( lg.str("Incorrect name.","Nombre incorrecto"));
			return;
		}

		String s=sn.substring(0,1).toUpperCase()+sn.substring(1);

		int nid=0;

		try {
			// The new ID is MAX(ID)+1; if the query fails nid stays 0 and the ID becomes 1.
			sql="SELECT MAX(ID) FROM Cliente";
			Cursor dt=Con.OpenDT(sql);
			dt.moveToFirst();
			nid=dt.getInt(0);
			dt.close();
		} catch (Exception e) {
		}

		nid++;

		try {
			ins.init("Cliente");

			ins.add("ID",nid);
			ins.add("Nombre",s);
			ins.add("Activo",1);
			ins.add("Dir","");
			ins.add("Tel",0);
			ins.add("Nota","");

			ins.add("posx",0);
			ins.add("posy",0);
			ins.add("uvis",0);
			ins.add("svis",0);

			db.execSQL(ins.sql());

			selid=nid;
			gl.cliid=nid;

			// browse=1 makes onResume reload the list so the new client appears.
			browse=1;
			Intent intent = new Intent(this, Client.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void showItem() {
		browse=1;
		Intent intent = new Intent(this, Client.class);
		startActivity(intent);
	}

	private void searchLetter() {
		int spos=-1;

		// gl.ascii 0 means no letter was chosen.
		if (gl.ascii==0) return;

		for (int i = 0; i < items.size(); i++) {
			// Because rows are sorted by name, this finds the first name at or after the letter;
			// for example 'M' over Ana, Luis, Marta gives index 2.
			if (items.get(i).cod>=gl.ascii) {
				spos=i;
				break;
			}
		}

		if (spos>-1) {
			try {
				listView.smoothScrollToPosition(spos);
				adapter.setSelectedIndex(spos);
				listView.setSelection(spos);
			} catch (Exception e) {
			}
		}

	}

	private void inputName() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(lg.str("Customer name","Nombre de cliente"));

		final EditText input = new EditText(this);
		alert.setView(input);
		input.setText("");
		input.requestFocus();

		alert.setPositiveButton(lg.apply(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					String s=input.getText().toString();
					// Empty input gets the same message as a name that is too short.
					if (mu.emptystr(s)) throw new Exception();
					createItem(s);
				} catch (Exception e) {
					mu.msgbox( lg.str("Incorrect name.","Nombre incorrecto"));
					return;
				}
			}
		});

		alert.setNegativeButton(lg.cancel(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	private void initStartApp() {
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		startAppAd.showAd();
		startAppAd.loadAd();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Resetting browse to 0 makes each action run only once per return.
		if (browse==1) {
			browse=0; listItems();
		} else if (browse==2) {
			browse=0; searchLetter();
		}
	}


}
