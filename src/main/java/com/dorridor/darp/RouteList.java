/*
 * Shows the clients of one route, read from RutaLista joined with Cliente, and lets the user
 * filter them, reorder them, add and remove them, and rename or deactivate the route. onCreate
 * takes the route id from gl.rutaid, shows the route name and builds the list. listItems rebuilds
 * both items and a new adapter from the database after every change, then setFlags marks the
 * visited rows. Before opening another activity, the code sets browse, and onResume uses that
 * value to add the picked client, jump to a letter or reload the list. Reordering changes the
 * items list at selpos and then writes a new Orden for each row.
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
import android.widget.TextView;

import java.util.ArrayList;

public class RouteList extends PBase {
	
	private TextView lblName,lblInfo,lblCount,lblLDay,lblTip;
	private EditText txtCod;
	private ListView listView;
	
	private ListAdaptItem adapter;
	
	private clsClasses.clsItem selitem;

	/**
	 * Rows in the order the query returned them; the move operations index it with selpos.
	 */
	private ArrayList<clsClasses.clsItem> items = new ArrayList<clsClasses.clsItem>();
	/**
	 * Position labels offered by moveTo, kept so the click handler can turn the picked entry back
	 * into a list index.
	 */
	private ArrayList<String> lname =new ArrayList<String>();
	
	/**
	 * selpos is the index of the selected row, id the route shown, flim the date 28 days before
	 * today, fult the latest visit date, acnt the number of critical rows and vcnt the number
	 * marked visited.
	 */
	private int selpos, fult, flim, id, cnt, fvis, acnt, vcnt;
	
     /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_list);
        super.InitBase();
        
    	listView = (ListView) findViewById(R.id.listView1);
    	txtCod=(EditText) findViewById(R.id.editText1);
    	lblName= (TextView) findViewById(R.id.textView1);
    	lblInfo= (TextView) findViewById(R.id.textView3);
    	lblCount= (TextView) findViewById(R.id.textView2);
    	lblLDay= (TextView) findViewById(R.id.textView4);
    	lblTip= (TextView) findViewById(R.id.textView5);

    	// Restoring runs before id is read, so a recreated screen shows the route it had before.
    	if (savedInstanceState!=null) {
    		restoreInstance(savedInstanceState);
    	} else {
    		selpos=0;
    	}

        id=gl.rutaid;
    	
    	lg=new AppLang(this,gl.lang);

        labels();
		
    	// Rows whose date is before this cutoff, or zero, count as critical in listItems.
    	flim=du.addDays(du.getActDate(),-28);
		
    	setHandlers();

        // The name is loaded first; listItems then fills the counters and the list below it.
        loadItem();
	    
	    listItems();

    }

  	@Override
  	public void onSaveInstanceState(Bundle savedInstanceState) {
  		savedInstanceState.putInt("lang", gl.lang);
  		savedInstanceState.putInt("rutaid", gl.rutaid);
  		savedInstanceState.putInt("selidx", selidx);
  		super.onSaveInstanceState(savedInstanceState);
  	}

  	@Override
  	public void onRestoreInstanceState(Bundle savedInstanceState) {
  		super.onRestoreInstanceState(savedInstanceState);
  		restoreInstance(savedInstanceState);
  	}

  	/**
  	 * selpos takes the saved index so the next listItems reselects the same row; if reading fails,
  	 * the route, language and index fall back to 0.
  	 */
  	private void restoreInstance(Bundle savedInstanceState) {
  		try {
	  		gl.lang=savedInstanceState.getInt("lang");
  			gl.rutaid=savedInstanceState.getInt("rutaid");
  			selidx=savedInstanceState.getInt("selidx");
  			selpos=selidx;
  		} catch (Exception e) {
  			gl.rutaid=0;
  			gl.lang=0;
  			selidx=0;
  		}
  	}

    public void addClient(View view) {
    	// browse=1 makes onResume call addItem, which inserts the client then held in gl.cliid.
    	gl.selmode=1;
    	
    	browse=1;
    	
    	Intent intent = new Intent(this, ClientList.class);
        startActivity(intent);
    }

    public void showLetters(View view) {

    	// browse=2 makes onResume run searchLetter on return.
    	browse=2;
    	
        Intent intent = new Intent(this,Letters.class);
        startActivity(intent);
    
    }

    public void editRoute(View view) {
    	showMenu();
    }
    
    public void lastScreen(View view) {
    	super.finish();
    }
    
    private void setHandlers() {

			// A tap records the row in selidx, selpos, selid and gl.cliid and opens the client;
			// showItem sets browse=3, so the list is reloaded on return.
			listView.setOnItemClickListener(new ListView.OnItemClickListener() {    
				@Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
	            	try {
	            		clsClasses.clsItem item = (clsClasses.clsItem) listView.getItemAtPosition(position);
	            		
	                	adapter.setSelectedIndex(position);

						selidx=position;
						selpos=position;
	                	
	                	selid=item.id;	    	
		            	gl.cliid=selid;

			            showItem();
	            	} catch (Exception e) {
	            		mu.msgbox(e.getMessage());
	            	}
	            }
	        });

			// A long press also keeps selitem, which removeItem and setNewPos need. Returning true
			// consumes the press, so the tap handler does not also run.
			listView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						clsClasses.clsItem item = (clsClasses.clsItem) listView.getItemAtPosition(position);
						adapter.setSelectedIndex(position);
						selidx=position;
						selpos=position;
						selid=item.id;
						gl.cliid=selid;
						selitem=item;
						showItemMenu();
					} catch (Exception e) {
						mu.msgbox(e.getMessage());
					}
					return true;
				}
			});

			txtCod.addTextChangedListener(new TextWatcher() {

				  public void afterTextChanged(Editable s) {
				  }

				  public void  beforeTextChanged(CharSequence s, int start,
				    int count, int after) {
				  }

				  public void onTextChanged(CharSequence s, int start,
				    int before, int count) {
				   // Each keystroke reruns the query with the new filter and rebuilds the adapter.
				   listItems();             
				  }

			});

    }
    
    /**
     * Builds one row per RutaLista entry of this route, sorted by Orden and then name, and applies
     * the search text as a name filter. For each row it also works out the visit date, a critical
     * flag and the first letter. The row to select is the one whose id matches selid, otherwise
     * the last selpos.
     */
    private void listItems() {
    	clsClasses.clsItem item;
    	Cursor dt;
    	String s,ss,sf,fp;
    	double px,py;
        int ff,p,spos;
        
        items.clear();

		spos=-1;
		p=0;
		
		sf=txtCod.getText().toString();
		
		try {
			
			sql="SELECT RutaLista.CliID, Cliente.Nombre, Cliente.posx, Cliente.posy, Cliente.uvis, RutaLista.Orden "+
				"FROM RutaLista INNER JOIN Cliente ON Cliente.ID=RutaLista.CliID "+
				"WHERE RutaLista.RutaID="+id+" ";
			
			// Each space-separated word must appear in the name. For example, "ana lo" gives
			// Nombre LIKE '%ana%' AND Nombre LIKE '%lo%'.
			if (!mu.emptystr(sf)) {
				sf=sf+" ";
				sql=sql+" AND ( ";
				ss=" ";
				String[] sp = sf.split(" ");
			    for(int i=0;i<sp.length;i++) {
			    	// Doubling a single quote keeps it inside the SQL string literal.
			    	fp=sp[i].replace("'","''");
			    	s=" (Cliente.Nombre LIKE '%"+fp+"%')  AND ";
			        ss=ss+s;
			    }
				sql=sql+ss; 
				// The always-true term closes the last "AND" left by the loop.
				sql=sql+"(1=1) ) ";
			}
			
			sql=sql+"ORDER BY RutaLista.Orden, Cliente.Nombre";
			
			dt=Con.OpenDT(sql);
	        
	        dt.moveToFirst();

	    	fult=0;acnt=0;
	    	
	        while (!dt.isAfterLast()) {

	        	item = clsCls.new clsItem();
	        	
	        	item.id=dt.getInt(0);
	        	// Remembers where the selected client landed, so selection follows it after a
	        	// reorder or a filter.
	        	if (item.id==selid) spos=p;
	        	
	        	// Numbering follows the display position, so a filtered list is renumbered from 1.
	        	item.desc=mu.cstr(p+1)+". "+dt.getString(1);

	        	item.stat=1;
	        	px=dt.getDouble(2);py=dt.getDouble(3); 	
	        	// A client with both coordinates at 0 gets stat 0.
	        	if (px==0 && py==0) item.stat=0;
	        	
	        	item.flag=0;
	        	
	        	ff=0;
	        	
	        	// Reads this client's est value as its visit date; if there is no row, ff stays 0.
	        	sql="SELECT est FROM RutaLista WHERE RutaID="+gl.rutaid+" AND CliID="+item.id;
	        	Cursor dtt=Con.OpenDT(sql);
	        	if (dtt.getCount()>0) {
	        		dtt.moveToFirst();
	        		ff=dtt.getInt(0);
	        	}
	        	dtt.close();
	        	
	        	item.ffecha=ff;
	        	if (ff>fult) fult=ff;
	        	
	        	item.fecha=du.sfechalocal(ff)+" "+du.dayweekshort(ff);

	        	// An entry never visited (0) or last visited before flim is flagged -1 and counted
	        	// as critical; setFlags may later turn it to 1.
	        	if (ff==0 || ff<flim) {
	        		item.flag=-1;acnt++;
	        	}
	        	

				s=dt.getString(1); s=s.toUpperCase();
				item.cod = s.charAt(0); // first letter of the name, used by the letter search

	        	item.pos= dt.getInt(5);
		        	
	        	items.add(item);
	        	dt.moveToNext();p++;
	        }
	        dt.close();
	        
		} catch (Exception e) {
			mu.msgbox(e.getMessage());
		}

		// A new adapter is made on every call. setFlags and the click handlers use this field, so
		// it must be set before them.
		adapter=new ListAdaptItem(this, items);
		listView.setAdapter(adapter);

		// If the selected client is not in the result, the old index is clamped to the last row.
		// For example, selpos 5 with 3 rows gives spos 2.
		if (spos<0) {
			spos=selpos;
			if (spos>=items.size()-1) spos=items.size()-1;
		} 

		// Any exception from selecting or scrolling is ignored, so the labels below still update.
		try {
        	listView.setSelection(spos);
        	adapter.setSelectedIndex(spos);
			listView.smoothScrollToPosition(spos);
		} catch (Exception e) {}

		// Runs after the loop, because it needs the final fult and the adapter just set.
		setFlags();

		if (acnt>0)
			lblInfo.setText(lg.str("Critical","Critico")+" : "+acnt);
		else
			lblInfo.setText("");
		
		// vcnt comes from setFlags, which has just run.
		lblCount.setText(lg.str("Visited","Visitado")+" : "+vcnt + " / "+items.size());
		lblLDay.setText(lg.str("Last visit","Ultima visita")+" : "+du.sfechalocal(fult)+" "+du.dayweekshort(fult));

		if (items.size()>0){
			String se="Select an item and hold to remove or change order.";
			String ssp="Presione largo para quitar o cambiar orden de cliente.";
			lblTip.setText(lg.str(se,ssp));
		}
		else{
			lblTip.setText("");
		}


	}
	
    /**
     * Marks as visited (flag 1) every client whose date lies within one day of the latest visit.
     * This overrides a critical -1. For example, fult=D gives the window D-1..D+1. With an empty
     * list it returns early, with vcnt 0.
     */
    private void setFlags() {
    	
    	vcnt=0;
    	if (items.size()==0) return;
    	
    	// If nobody was ever visited, the window is centred on today instead; fult stays 0 for
    	// the last-visit label.
    	int fc=fult;
    	if (fc==0) fc= du.getActDate();
    	
    	int fmin=du.addDays(fc,-1);
    	int fmax=du.addDays(fc,1);
    	
    	for (int i=0;i<items.size();i++) {
    		
    		int ff=items.get(i).ffecha;
    		
    		if (ff>=fmin && ff<=fmax) {
    			items.get(i).flag=1;vcnt++;
    		}
    		
    	}

    	// The flags changed after the adapter was built, so the list is redrawn.
    	adapter.notifyDataSetChanged();
    	
    	
    }
    
    /**
     * Shows the route's name in the header; if the query fails, for example when there is no
     * matching row, the header is blank.
     */
    private void loadItem() {
    	
    	try {
    		
    		sql="SELECT Nombre,uvis FROM Ruta WHERE ID="+id;
    		Cursor dt=Con.OpenDT(sql);
    		
    		dt.moveToFirst();
    		
    		lblName.setText(dt.getString(0));
    		dt.close();
    		
    	} catch (Exception e) {
    		lblName.setText("");
    	}
    	
    	
    }
    
    /**
     * Appends the client in gl.cliid to the end of the route, with Orden one past the current
     * maximum (max 7 gives 8) and Est 0. It does nothing when gl.cliid is 0. If the maximum can't
     * be read, nid stays 0 and the client gets Orden 1. selid is set so the reload selects the new
     * row.
     */
    private void addItem() {
    	Cursor dt;
     	
    	if (gl.cliid==0) return;
    	
    	int nid=0;
    	
    	try {
    		
    		sql="SELECT MAX(Orden) FROM RutaLista WHERE RutaID="+id;
    		dt=Con.OpenDT(sql);
    		
    		dt.moveToFirst();
    		nid=dt.getInt(0);
    		dt.close();
    		
    	} catch (Exception e) {
    	}
    	
    	nid=nid+1;
    	
    	try {
    		
    		ins.init("RutaLista");
    		
    		ins.add("RutaID",id);
    		ins.add("CliID",gl.cliid);

    		ins.add("Orden",nid);
    		ins.add("Est",0);
    		
    		db.execSQL(ins.sql());
    		
    		selid=gl.cliid;

    	} catch (Exception e) { }

    	// Reloads even if the insert failed, since that exception is swallowed.
    	listItems();
    	
    }

    /**
     * Deactivates the route by setting Activo to 0; its RutaLista rows are left in place. The
     * screen closes only if the update succeeds.
     */
    private void deleteRecord() {

       	try {
    			
    		sql="UPDATE Ruta SET Activo=0 WHERE ID="+id;
    		
    		db.execSQL(sql);
    		
    		super.finish();
    		
    	} catch (Exception e) {
    		mu.msgbox(e.getMessage());
    	}
    	

    }
    
    /**
     * Doubles single quotes in the new name, then reloads the header so it shows the stored value.
     */
    private void updateRecord(String nm) {
    	
    	try {
    			
    		sql="UPDATE Ruta SET Nombre='"+nm.replace("'","''")+"' WHERE ID="+id;
    		db.execSQL(sql);
    		
    		loadItem();
    		
    	} catch (Exception e) {
    		mu.msgbox(e.getMessage());
    	}
    	

    }
    
    
    private void showItem() {
    	
    	browse=3;
    	
    	Intent intent = new Intent(this,Client.class);
        startActivity(intent);
    	
    }

    /**
     * Deletes selitem from this route, then shifts each later entry up by one so Orden stays
     * without a gap. For example, removing position 3 of 5 turns 4 and 5 into 3 and 4. If the
     * delete fails, nothing else happens.
     */
    private void removeItem() {

    	try {
    		
    		sql="DELETE FROM RutaLista WHERE RutaID="+id+" AND CliID="+selitem.id;
    		db.execSQL(sql);

    	} catch (Exception e) { return; }
 
    	try {
    		sql="UPDATE RutaLista SET Orden=Orden-1 WHERE RutaID="+id+" AND Orden>"+selitem.pos;
   	  		db.execSQL(sql);
    	} catch (Exception e) { }
    	
    	listItems();
    	
    }
    
    private void labels(){
    }
    
    
    /**
     * Selects the first row, in display order, whose first-letter code is at or past gl.ascii; for
     * example, the code of 'M' picks the first name starting with M or a later letter. A value of
     * 0 returns at once, and if no row qualifies the selection is not changed.
     */
    private void searchLetter() {
		int spos;
		
		spos=-1;
		
		if (gl.ascii==0) return;
		
		for (int i=0;i<items.size();i++) {
			if (items.get(i).cod>=gl.ascii) {
				spos=i;break;
			} 
		}
		
		if (spos>-1) {
			try {
				listView.smoothScrollToPosition(spos);
		        adapter.setSelectedIndex(spos);
				listView.setSelection(spos);
			} catch (Exception e) {}
		}
	    
    }

	//region Menu
	
   	public void showMenu() {
	    // The array order matches the switch cases below: 0 renames, 1 deletes.
	    String[] selitems = new String[] {" "," "};
	    	
	    	selitems[0]=lg.str("Change the name","Cambiar el nombre");
	    	selitems[1]=lg.str("Delete","Borrar");
	    
			AlertDialog.Builder menudlg = new AlertDialog.Builder(this);
			menudlg.setTitle(lg.str("Route","Ruta"));
	    		
	    	menudlg.setItems(selitems, new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int item) {
	    	    	switch (item) {
	    	    	case 0:
	    	    		inputName();
	    	    		break;
	    	    	case 1:
	    	    		askDelete();
	    	    		break;
	    	    		
	    	    	}
	    	    	dialog.cancel();
	    	    }
	    	});
	    	menudlg.setNegativeButton(lg.back(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
	    	
	    	AlertDialog dialog = menudlg.create();
	    	
	       	dialog.show();
   	}
   	
    /**
     * The field starts with the current name; an empty entry shows an error and changes nothing.
     */
    private void inputName(){
        
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);

    	alert.setTitle(lg.str("Route name","Nombre de la ruta"));

    	final EditText input = new EditText(this);
    	alert.setView(input);
    	
    	input.setText(lblName.getText().toString());
        
    	input.requestFocus();

    	alert.setPositiveButton(lg.apply(), new DialogInterface.OnClickListener() {
    	  public void onClick(DialogInterface dialog, int whichButton) {
    		  try {
		    	   String s=input.getText().toString();
		    	   
		    	   if (mu.emptystr(s)) throw new Exception();
		    	   updateRecord(s);
	    	  } catch (Exception e) {
	    		  mu.msgbox(lg.str("Incorrect name.","Nombre incorrecto"));
	    	  }
    	  }
    	});

    	alert.setNegativeButton(lg.cancel(), new DialogInterface.OnClickListener() {
    	  public void onClick(DialogInterface dialog, int whichButton) {}
    	});

    	alert.show();
    }

    /**
     * Deleting needs two confirmations in a row: this one, then askDeleteFinal.
     */
    private void askDelete() {
   	 
		 AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		 dialog.setTitle(R.string.app_name);
		 dialog.setMessage(lg.str("Delete the route","Borrar la ruta")+" ?");
		 dialog.setPositiveButton(lg.yes(), new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {
	        	 askDeleteFinal();
	         }
		 });
		 dialog.setNegativeButton(lg.no(), new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {
		         } 
		 });
	
		 dialog.show();
    }

    private void askDeleteFinal() {
   	 
		 AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		 dialog.setTitle(R.string.app_name);
		 dialog.setMessage(lg.str("Are you sure","Está seguro")+" ?");
		 dialog.setPositiveButton(lg.yes(), new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {
   	        	 deleteRecord();
	         }
		 });
		 dialog.setNegativeButton(lg.no(), new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {
		         } 
		 });
	
		 dialog.show();
    }

	/**
	 * The entries are in the order of the switch cases: up, down, move to a position, remove.
	 */
	public void showItemMenu() {
		String[] selitems = new String[] {" "," "," "," "};

		selitems[0]=lg.str("Move Up","Mover arriba");
		selitems[1]=lg.str("Move Down","Mover abajo");
		selitems[2]=lg.str("Move to position >> ","Mover a posicion >> ");
		selitems[3]=lg.str("Remove from the route","Quitar de la ruta");

		AlertDialog.Builder menudlg = new AlertDialog.Builder(this);
		menudlg.setTitle(lg.str("Customer","Cliente"));
		
		menudlg.setItems(selitems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					case 0:
						moveUp();
						break;
					case 1:
						moveDown();
						break;
					case 2:
						moveTo();
						break;
					case 3:
						askRemove();
						break;
				}
				dialog.cancel();
			}
		});
		menudlg.setNegativeButton(lg.back(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog dialog = menudlg.create();

		dialog.show();
	}

	private void askRemove() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(lg.str("Remove from the route","Quitar de la ruta")+" ?");
		dialog.setPositiveButton(lg.yes(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				removeItem();
			}
		});
		dialog.setNegativeButton(lg.no(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dialog.show();
	}

	private void moveUp() {
		// Only moves when there is a row above; the top row stays where it is.
		if (selpos>0) setNewPos(selpos-1);
	}

	private void moveDown() {
		// Only moves when there is a row below the selected one.
		if (selpos<items.size()-1) setNewPos(selpos+1);
	}

	/**
	 * Offers every 1-based position except the current one. For example, with 4 rows and selpos 1,
	 * the choices are "1", "3" and "4".
	 */
	private void moveTo() {

		if (items.size()<2) return;

		lname.clear();
		for (int i = 0; i < items.size(); i++) {
			if (i!=selpos) lname.add(mu.cstr(i+1));
		}

		showPosList();

	}

	public void showPosList() {

		String[] selitems = new String[lname.size()];

		for (int i = 0; i < lname.size(); i++) {
			selitems[i]=lname.get(i);
		}

		AlertDialog.Builder mMenuDlg = new AlertDialog.Builder(this);
		mMenuDlg.setTitle(lg.str("Move to position ","Mover a posicion "));

		mMenuDlg.setItems(selitems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Turns the picked label back into an index; choosing "3" gives npos 2.
				setNewPos(mu.cint(lname.get(item))-1);
				dialog.dismiss();
			}
		});

		mMenuDlg.setPositiveButton(lg.back(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		AlertDialog dialog = mMenuDlg.create();

		dialog.show();

	}

	/**
	 * Moves selitem from selpos to npos in items, then writes Orden 1..n for every row, so gaps in
	 * the numbering close. For example, [A,B,C,D] with selpos 0 and npos 2 becomes [B,C,A,D]. It
	 * relies on selitem being the row at selpos, which the long-press handler sets together.
	 */
	private void setNewPos(int npos) {

		try{
			items.remove(selpos);
			items.add(npos,selitem);

			for (int i=0;i<items.size();i++) {

				int pos=i+1;
				int cid=items.get(i).id;

				try {
					sql="UPDATE RutaLista SET Orden="+pos+" WHERE RutaID="+id+" AND CliID="+cid;
					db.execSQL(sql);
				} catch (Exception e) { }

			}

		} catch (Exception e) { }

		// Reloading reselects the moved client because selid still holds its id.
		listItems();

	}

	//endregion
    
	@Override
	protected void onResume() {
  	  super.onResume();
  	  
  	  // browse is reset before acting, so a later resume does not repeat the add or the search.
  	  // browse=3 reloads the list after a client was shown, so a visit marked there shows here.
  	  if (browse==1) {
  		  browse=0;
  		  addItem();
  	  } else if (browse==2) {
	  		browse=0;
	  		searchLetter();
  	  } else if (browse==3) {
	  		browse=0;
	  		listItems();
  	  }  
    }


}
