/*
 * Lists the active routes from the Ruta table and is the app's start screen, with buttons that
 * open client lists, settings, Waze and ads. Tapping a route, or naming a new one, sets gl.rutaid
 * and opens RouteList, which gets the route only through that global. Each route shows its last
 * visit date, taken as MAX(Est) from RutaList, and routes not visited since a cutoff 28 days back
 * are flagged. The selected route lives in selid/selpos and survives recreation through the
 * saved-state Bundle. onResume rebuilds the list, so changes made in other screens show on return.
 */
package com.dorridor.darp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridor.darp.clsClasses.clsItem;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMSDK;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends PBase {
	
	/**
	 * Built at field initialisation, before onCreate, and used by showStartApp.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	private MMInterstitial mmInterstitial;
	private ListView listView;
    private TextView lblPoints,lblList;

	private String visit;
	private ArrayList<clsItem> items = new ArrayList<clsItem>();
	private ListAdaptRuta adapter;
 
    /**
     * selpos is the highlighted row index; flim is the date cutoff for the stale-visit flag that
     * listItems/updateVisit apply.
     */
    private int selpos,flim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.activity_main);

	   super.InitBase();
	   
	   // A fresh start reads language from Params; a recreated activity takes lang and route back
	   // from the Bundle instead of reading the database.
	   if (savedInstanceState!=null) {
		 	 restoreInstance(savedInstanceState);
	   }	else {
			initSession(); 		
	   }
		gl.devmode = 0;
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID",true);
		
		//MM
		 MMSDK.initialize(this);
    	 mmInterstitial = new MMInterstitial(this);
         mmInterstitial.setApid("YOUR_MM_APID");
         mmInterstitial.fetch();

	   listView = (ListView) findViewById(R.id.listView1);
	    lblPoints = (TextView) findViewById(R.id.textView2);
	    lblList = (TextView) findViewById(R.id.textView4);

	   lg = new AppLang(this,gl.lang);
	   labels();

	   // Cutoff is 28 days before du.getActDate(); updateVisit compares each route's last visit
	   // value against it.
	   flim=du.addDays(du.getActDate(),-28);
	   setHandlers();

	   // onResume runs listItems again, so on first launch the list is built twice.
	   listItems();
	}
	
	 public void onSaveInstanceState(Bundle savedInstanceState) {
	    savedInstanceState.putInt("lang", gl.lang);
	    savedInstanceState.putInt("rutaid", gl.rutaid);
	    savedInstanceState.putInt("rutaselpos", selpos);
	    super.onSaveInstanceState(savedInstanceState);
	 }

	 public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    restoreInstance(savedInstanceState);
	 }

	 /**
	  * Any failure resets language, route and position to 0. selid is copied from gl.rutaid either
	  * way so the next listItems re-highlights the same route.
	  */
	 private void restoreInstance(Bundle savedInstanceState) {
		try {
	       gl.lang=savedInstanceState.getInt("lang");
	       gl.rutaid=savedInstanceState.getInt("rutaid");
	       selpos=savedInstanceState.getInt("rutaselpos");
		} catch (Exception e) {
		   gl.rutaid=0;
		   gl.lang=0;
		   selpos=0;	
		}
		   selid=gl.rutaid;
	 }
	 
	 public void listClients(View view) {
		// Clears the route so ClientList opens unfiltered by route.
		gl.selmode=0;
		gl.rutaid = 0;
		Intent intent = new Intent(this, ClientList.class);
	    startActivity(intent); 
	}

	 public void listRoutes(View view) {
		inputName();
	}


	public void showSettings(View view) {
		// Marks that Settings was opened so onResume rebuilds the labels in gl.lang.
		browse=1;
		Intent intent = new Intent(this, Settings.class);
	    startActivity(intent); 
	}
	 
	public void callWaze(View view) {
        try
        {
        	 String url = "waze://?ll=14.6017278,-90.5236343";
        	 Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
 	         startActivity( intent );
        }
        catch ( ActivityNotFoundException ex  )
        {
             Intent intent = 
                         new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.waze" ) );
             startActivity(intent);
        }
	}
 
	public void addCli(View view) {
		// With no ad loaded yet, one retry is posted 1500 ms later on the UI thread; if the ad
		// still isn't ready then, nothing is shown.
		if(mmInterstitial.isAdAvailable()){
	         mmInterstitial.display();
	      }
		 else {
			 try{
	        	 
	             final Handler handler = new Handler();  // Makes Handler on UI thread
	             Runnable r = new Runnable() {
	               public void run()   {
	            	   if(mmInterstitial.isAdAvailable()){
	                      mmInterstitial.display();
	                   }
	               }
	             };
	             handler.postDelayed(r, 1500);
			 } catch(Exception e1){}
		 } 
		
	}
	
	public void showStartApp(View view) {
		 startAppAd.showAd();
	     startAppAd.loadAd(StartAppAd.AdMode.OFFERWALL);
	}
	 
	 private void setHandlers(){
			
			// Short and long press do the same thing: highlight the row, store its id as the
			// current route and open RouteList.
			listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			      public void onItemClick(AdapterView<?> parent, View view,
			                                 int position, long id) {
			      
			    	  	try {
			    	  		
	        			    clsItem nitem = (clsItem) listView.getItemAtPosition(position);

	        			    adapter.setSelectedIndex(position);
	        				selpos=position;
	        				selid=nitem.id;
	        				gl.rutaid=nitem.id;

	        				showItem();
	                   	    
	                    } catch (Exception e) {
	                  	  mu.msgbox( e.getMessage());
	                    }
			        
			      }
			    });
    			
	    	listView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
				      public boolean onItemLongClick(AdapterView<?> parent, View view,
				                                         int position, long id) {
				            	
				    	  	try {
								
		        			    clsItem nitem = (clsItem) listView.getItemAtPosition(position);

		        			    adapter.setSelectedIndex(position);
		        				selpos=position;
		        				selid=nitem.id;
		        				gl.rutaid=nitem.id;
		        				
		        				showItem();
		        				
		                    } catch (Exception e) {
		                  	  mu.msgbox( e.getMessage());
		                    }
				    	  
				    	  // Returning true consumes the long press so no normal click fires after
				    	  // it.
				    	  return true;
				      }
			  });
			  
			 
		}
		   
	 private void initSession() {
		
		loadParams();

	 }

	 /**
	  * Rebuilds items from active routes sorted by name, then restores the highlight. The row
	  * whose id equals selid wins; failing that, selpos is used, clamped to the last index, e.g. 5
	  * rows and selpos 7 gives position 4.
	  */
	 private void listItems() {
		 int spos=-1;
		 int p=0;
		 
		   items.clear();
		  
		   try {
			   sql="SELECT ID,Nombre,uvis FROM Ruta WHERE Activo=1 ORDER BY Nombre";

			   Cursor dt=Con.OpenDT(sql);
			   dt.moveToFirst();

			   while (!dt.isAfterLast()) {
				   
				   // clsItem is an inner class, so it is created through the clsCls instance.
				   clsItem item=clsCls.new clsItem();
				   item.id=dt.getInt(0);
				   if (item.id==selid) spos=p;
				   item.desc=dt.getString(1);
				   // Only the "Last visited" prefix for now; updateVisit appends the date.
				   item.fecha=visit;
				   item.flag=0;
				   
				   items.add(item);
				   
				   dt.moveToNext();
				   p++;
			   }
			   dt.close();

		  } catch (Exception e) {
			mu.msgbox(e.getMessage());
		  }
		  
		  adapter=new ListAdaptRuta(this, items);
		  listView.setAdapter(adapter);
		  
		  if (spos<0) {
			spos=selpos;
			
			// On an empty list this yields -1; the try below absorbs any error from selecting it.
			if (spos>=items.size()-1) spos=items.size()-1;  
		  }
		  
		  try {
			 listView.setSelection(spos);
			 adapter.setSelectedIndex(spos);
			 listView.smoothScrollToPosition(spos);
		  } catch (Exception e) {
		  }
		  
		  updateVisit();
	}
	
	 /**
	  * Queries one row per route, so cost grows with the route count. A route with no visits, a
	  * failed query or a last visit older than flim gets flag -1.
	  */
	 private void updateVisit(){
		 if (items.size()==0) return;
		 
		 for (int i = 0; i < items.size(); i++) {
			  try {
				  int rid=items.get(i).id;
                  int ff=0;
                  
                  try{
                	  sql="SELECT MAX(Est) FROM RutaLista WHERE RutaID="+rid+" ";
                	  Cursor dt=Con.OpenDT(sql);
    			      dt.moveToFirst();
    			      
    			      // MAX(Est) is read as an int date and compared directly with flim.
    			      ff=dt.getInt(0);
    			      dt.close();
                  } catch (Exception e) {}
                  
			      if (ff==0 || ff<flim) {
				      items.get(i).flag=-1;
			      }
			      
			      // Text becomes prefix, local date and short weekday built from ff by du.
			      items.get(i).fecha=visit+du.sfechalocal(ff)+" "+du.dayweekshort(ff);
		      } catch (Exception e) {
			  }
		 }
		  
		 adapter.notifyDataSetChanged();
		 
	}

	 /**
	  * Passes nothing in the Intent; RouteList receives the route only via gl.rutaid, which every
	  * caller sets first.
	  */
	 private void showItem() {
				Intent intent = new Intent(this, RouteList.class);
			    startActivity(intent);
	 }
	
	 private void labels(){
		visit=lg.str("Last visited : ","Ultima visita : ");
			
		lblPoints.setText(lg.str("Customers","Clientes"));
	    lblList.setText(lg.str("New Route","Nueva ruta"));
	    // Called from onCreate before listItems, when items is still empty, so updateVisit returns
	    // at once there.
	    updateVisit();
	 }
	 
	 private void loadParams(){
    	 try{
    		sql="SELECT dbver,lang,Param1 FROM Params";
    		Cursor dt=Con.OpenDT(sql);
    		dt.moveToFirst();
    		
    		int llang=dt.getInt(1);
    		dt.close();

    		// lang -1 in Params means no language chosen yet: it is taken from the device locale
    		// and written back, so this runs once.
    		if(llang==-1) {
    		  gl.lang=getLanguage();
    		  
    		  sql="UPDATE Params SET lang="+gl.lang;
    		  db.execSQL(sql);
    		  
    		  mu.msgbox(gl.lang);
    		}	else gl.lang=llang;
    		
    	 }catch (Exception e) {
    		 // An unreadable Params row falls back to language 0 (English strings).
    		 gl.lang=0;
    	 }
     }
	 
	 private int getLanguage(){
     	String lang = Locale.getDefault().getLanguage();
         String ss = lang.substring(0, 2);
     	// Spanish locales map to 1, every other language to 0, matching the two-choice lg.str
     	// calls.
     	if (ss.equalsIgnoreCase("es")) return 1; else return 0;
     }
	 
	 private void inputName() {
         AlertDialog.Builder alert = new AlertDialog.Builder(this);
 
         alert.setTitle(lg.str("Route name","Nombre de la ruta"));
         final EditText input = new EditText(this);
         alert.setView(input);
         input.setText("");
 
         input.requestFocus();

         alert.setPositiveButton(lg.apply(), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
            	 try {
                     String s = input.getText().toString();
                     // An empty name throws into the catch below and shows the "Incorrect name"
                     // message.
                     if (mu.emptystr(s)) throw new Exception();
                     
                     createItem(s);
            	 } catch (Exception e) {
            		 mu.msgbox(lg.str("Incorrect name.","Nombre incorrecto"));
            	 }
             }
         });
 
         alert.setNegativeButton(lg.cancel(), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) { }
         });
 
         alert.show();
	     
	 }
 
	 /**
	  * The new id is MAX(ID)+1; if that query fails nid stays 0 and the id becomes 1. On insert
	  * failure the error is shown and RouteList is not opened.
	  */
	 private void createItem(String s) {
		 int nid=0;
		 
		 try {
			 sql="SELECT MAX(ID) FROM Ruta";
			 Cursor dt=Con.OpenDT(sql);
             dt.moveToFirst();
             nid=dt.getInt(0);
             dt.close();
		 } catch (Exception e) { }
		 nid++;
		 
		 try {
			 ins.init("Ruta");

             ins.add("ID",nid);
             ins.add("Nombre",s);
             ins.add("Activo",1);
             ins.add("uvis", 0);
             // The new route starts with zeroed date fields and no visits.
             ins.add("fecha", 0);
             ins.add("semana", 0);
             ins.add("dia",0);
             db.execSQL(ins.sql());
             
		 } catch (Exception e) {
			 mu.msgbox(e.getMessage());
			 return;
		 }			 

		 gl.rutaid=nid;
		 showItem();
	 }
	
	 @Override
	 protected void onResume() {
	 	  super.onResume();  
	 	  listItems();
	 	  // Labels are rebuilt only after Settings, where the language may have changed; the list
	 	  // itself is reloaded every time.
	 	  if(browse==1){
	 		  browse=0;
	 		  lg.lang=gl.lang;
	 		  labels();
	 	  }
	   }

}
