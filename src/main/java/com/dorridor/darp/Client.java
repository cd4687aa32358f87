/*
 * Shows one customer row from the Cliente table, lets the user edit it, and offers contact and
 * navigation actions for it. onCreate restores the shared values and copies the customer id into
 * id, and onResume then loads the row into the fields and labels. Each edit opens a dialog whose
 * Apply button hands the text to processString, which writes one column and updates the matching
 * field and label only after the write succeeds. Marking a visit, by button or date picker, goes
 * through applyDate to the customer row and, when a route is set, to that route's entry. Call,
 * SMS, WhatsApp and Waze actions build intents from the loaded phone number or position, and
 * onCreate also uses a counter in Params to decide whether to show an ad.
 */
package com.dorridor.darp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMSDK;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

public class Client extends PBase {

	private TextView lab1,lab2,lab3,lab4,lab5;
	private TextView tit1,tit2,tit3,tit4,tit5,tit6,tit7,tit8,tit9,tit10;
	private ImageView imgGPS;
	
	/**
	 * Copies of the loaded row's name, address, phone and note; processString keeps them in step
	 * with the database after each successful edit.
	 */
	private String sname,sdir,nnum,snota;
	/**
	 * Stored position; openWaze and loadItem treat 0 and 0 together as not set.
	 */
	private double posx,posy;
	/**
	 * id is the Cliente key; emode picks the field being edited (1 name, 2 address, 3 phone, 4
	 * note); fechae is the visit date in the integer form stored in uvis, and 0 means none.
	 */
	private int id,emode,fechae;

	/**
	 * Route names filled by listRoutes and read by showRoutesList.
	 */
	private ArrayList<String> lname = new ArrayList<String>();

	private TextView dbtnOk,dbtnCancel,dlblTitle;
	private EditText dtxtText;
	/**
	 * Title and starting text for the next edit dialog; editText sets them before the dialog is
	 * built.
	 */
	private String ttitle,tval;
	
	/**
	 * Date parts shared with DatePickerFragment; cmonth is 1-based, while DatePickerDialog months
	 * are 0-based.
	 */
	private int cyear,cmonth,cday,dweek;

	private int itempos;
	
	private StartAppAd startAppAd = new StartAppAd(this);
	private MMInterstitial mmInterstitial;

	// Activity Events
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client);

		super.InitBase(); 

		if (savedInstanceState == null) {
		} else {
			// Runs only when the screen is recreated, before lg and id are set, so both use the
			// restored values.
			restoreInstance(savedInstanceState);
		}
			
		setControls();
	
		// Start-App
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		startAppAd.showAd();
		startAppAd.loadAd();
		
		MMSDK.initialize(this);
		
		mmInterstitial = new MMInterstitial(this);
		mmInterstitial.setApid("YOUR_MM_APID");
		mmInterstitial.fetch();
		
		// Built after the restore so the restored language is used for every caption.
		lg=new AppLang(this,gl.lang);

		setTitle(lg.str("Customer","Cliente"));
		
		// loadItem runs in onResume, which comes after onCreate, so id is set before the row is
		// queried.
		id=gl.cliid;
		checkAds();
	}

    public void onSaveInstanceState(Bundle savedInstanceState) {
      // These three shared values are what restoreInstance reads back when the screen is
      // recreated.
      savedInstanceState.putInt("lang",gl.lang);
      savedInstanceState.putInt("cliid",gl.cliid);
      savedInstanceState.putInt("rutaid",gl.rutaid);
      super.onSaveInstanceState(savedInstanceState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      restoreInstance(savedInstanceState);
    }
    
    private void restoreInstance(Bundle savedInstanceState) {
        try {
  	      gl.lang=savedInstanceState.getInt("lang");
  	      gl.cliid=savedInstanceState.getInt("cliid");
  	      gl.rutaid=savedInstanceState.getInt("rutaid");
        }catch (Exception e) {
    		gl.cliid=0;
    		gl.lang=0;
    		gl.rutaid=0;
        }
        // Always cleared after a restore, so checkAds goes on to run its ad counter.
        gl.devmode=0;
    }
	// Events
	
    public void showGPS(View view){
			Intent intent = new Intent(this,GPS.class);
			startActivity(intent);
	}
	
	public void lastScreen(View view){
		super.finish();
	}
	
	public void showRoutes(View view){
		listRoutes();
	}
	
	public void openWhatsApp(View view){
		
		// checkNumber shows its own message and stops here when the number is empty or too short.
		if (checkNumber()) {
			
			if (!whatsAppInstalled()){
				askInstallWhatsApp();
			}	else {
						try {
								PackageManager pm=getPackageManager();				        
					        // The smsto: URI, sent to the WhatsApp package, opens a chat with that
					        // number.
					        Uri uri = Uri.parse("smsto:" + nnum);				        
					        Intent waIntent = new Intent(Intent.ACTION_SENDTO , uri);				        
					        // Throws when the package is missing, which sends control to the catch
					        // and its message box.
					        pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);				        
					        //Check if package exists or not. If not then code				        
					        //in catch block will be called				 
					        waIntent.setPackage("com.whatsapp");				        
					        startActivity(waIntent);		
			    		} 
			    		catch (Exception e) {
			    			mu.msgbox(e.getMessage());
			    		}
						}	
		    }
	}

    public void openWaze(View view) {
    	// A position of exactly 0,0 counts as unset, so the user is offered the GPS screen
    	// instead.
    	if (posx==0 && posy==0) {
    	   callGPS();
    	} else {
    	   try {
			       String url = "waze://?ll="+ posx +"," + posy;
			       Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
			       startActivity( intent );
			       } catch ( ActivityNotFoundException ex  ) {
			            AlertDialog.Builder dialog=new AlertDialog.Builder(this);
			        	dialog.setTitle(R.string.app_name);			        	
			        	dialog.setMessage((lg.str("Do you wish to install Waze","Desee instalar Waze"))+" ?");
			        	dialog.setPositiveButton(lg.yes(), new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
			    				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));			    				
			    				startActivity(intent);
			    				}
			    			});
			        	dialog.setNegativeButton(lg.no(), new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
			    				}
			    			});
			        	dialog.show();
			       } 		   
    	}
    }

    public void callPhone(View view){
		// The call needs the permission granted at run time; once granted, the next tap calls.
		if (checkSelfPermission(Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.CALL_PHONE},0);
		} else if (checkNumber()) {
    		try {
    			Intent callIntent = new Intent(Intent.ACTION_CALL); 
    			callIntent.setData(Uri.parse("tel:"+nnum)); 
    			startActivity(callIntent);
    			} 
    			catch (Exception e) {
    				mu.msgbox(e.getMessage());
    			}
    		}
	}
	
	public void sendSMS(View view){
		if (checkNumber()) {
			try {
				// ACTION_VIEW with an sms: URI opens a messaging app with the number filled in;
				// nothing is sent from here.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+nnum)));
			} catch (Exception e) {
				mu.msgbox(e.getMessage());
			}
		}
	}

	public void delItem(View view){
		askDelete();
	
	}
	
	/**
	 * editText1 to editText4 map the four edit buttons to modes 1 to 4 of editText.
	 */
	public void editText1(View view){
		editText(1);
	}
	
	public void editText2(View view){
		editText(2);
	}

	public void editText3(View view){
		editText(3);
	}
	
	public void editText4(View view){
		editText(4);
	}

	public void editDate(View view){
	    DialogFragment newFragment = new DatePickerFragment();
	    newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	public void setVisited(View view){
		// Stores the date from du.getActDate() by the same path a date picked in
		// DatePickerFragment takes.
		fechae=du.getActDate();
		applyDate();
	}
	
	// Main

	private void loadItem(){
		
		try{

			// The column order fixes the indexes 0 to 6 read below.
			sql="SELECT Nombre,Dir,Tel,Nota,posx,posy,uvis,svis FROM Cliente WHERE ID="+id;
			Cursor dt=Con.OpenDT(sql);
			// If no row matches, the reads below throw, and the catch leaves every field blank.
			dt.moveToFirst();

			sname=dt.getString(0);sdir=dt.getString(1);nnum=dt.getString(2);snota=dt.getString(3);
			posx=dt.getDouble(4);posy=dt.getDouble(5);fechae=dt.getInt(6);
			dt.close();
			
			} catch (Exception e) {
				// Any failure, including a missing row, shows empty labels, the GPS-off icon and
				// the date label built from 0.
				nnum="";posx=0;posy=0;
				sname="";sdir="";fechae=0;
				snota="";
				}
			
		tit1.setText(lg.str("Name","Nombre"));
		tit2.setText(lg.str("Address","Direccion"));
		tit3.setText(lg.str("Last visit","Ultima visita"));
		tit4.setText(lg.str("Visited today","Visitado hoy"));
		tit5.setText(lg.str("Note","Nota"));
		tit6.setText(lg.str("Call","Llamar"));
		tit7.setText(lg.str("Best route","Mejor ruta"));
		tit8.setText(lg.str("Text","Texto"));
		tit9.setText(lg.str("Map","Mapa"));
		tit10.setText(lg.str("Routes","Rutas"));
				
		lab1.setText(sname);
		lab2.setText(sdir);
		lab3.setText(nnum);
		lab4.setText(du.sfechalocal(fechae)+" "+du.dayweekshort(fechae));
		lab5.setText(snota);
		
		// The icon shows whether a position is stored, by the same 0,0 test that openWaze uses.
		if (posx==0 && posy==0) {
			imgGPS.setImageResource(R.drawable.gps_off);
		 } else {
			imgGPS.setImageResource(R.drawable.gps_on);
		}
		
	 }


	/**
	 * The screen closes only after a successful delete. On failure it stays open and shows the error.
	 */
	private void deleteItem(){
		try{
			sql="DELETE FROM Cliente WHERE ID="+id;
			db.execSQL(sql);
			super.finish();
			} catch ( Exception e ) {
		    	mu.msgbox(e.getMessage());
		    }
	}
	
	private void editText(int editmode) {
		// Cleared first, so a mode outside 1 to 4 gives an empty title and text.
		ttitle="";tval="";
		emode=editmode;
		switch (emode) {
		 case 1:
			 ttitle=lg.str("Customer name","Nombre de cliente");
			 tval=sname;
			 break;
		 case 2:
			 ttitle=lg.str("Address","Direccion");
			 tval=sdir;
			 break;
		 case 3:
			 ttitle=lg.str("Phone number","Numero de telefono");
			 tval=nnum;
			 break;
		 case 4:
			 ttitle=lg.str("Note","Nota");
			 tval=snota;
			 break;

	    }
		
		inputTextData();
	}

	private void processString(String st){
		String field="";
		hideKeyb();
		
		// Only the name must be non-empty; its first letter is uppercased, so "maria" becomes
		// "Maria".
		if (emode==1) {
			if (mu.emptystr(st)) {
				mu.msgbox(lg.str("Incorrect name.","Nombre incorrecto"));
				return;
			}
			// A one-letter name also works, because substring(1) then gives "".
			st=st.substring(0,1).toUpperCase()+st.substring(1);
		}
		
		switch (emode) {
			case 1:
				field="Nombre";
				break;
			case 2:
				field="Dir";
				break;
			case 3:
				field="Tel";
				break;
			case 4:
				field="Nota";
				break;
		}
		
		// Only SQLException is caught; on failure the method returns before the field and label
		// change, so both keep the old value.
		try {
			upd.init("Cliente");
			upd.add(field,st);
			upd.where("ID="+id);
			db.execSQL(upd.sql());
		
	    	} catch (SQLException e) {
	    		mu.msgbox(e.getMessage());
	    		return;
	    	}

		// The field and label change only once the database write has succeeded.
		switch (emode) {
			case 1:
				sname=st;
				lab1.setText(st);
				break;
			case 2:
				sdir=st;
				lab2.setText(st);
				break;
			case 3:
				nnum=st;
				lab3.setText(st);
				break;
			case 4:
				snota=st;
				lab5.setText(st);
				break;
		}
		
	}
	
	private void inputTextData() {
	  
		final Dialog dialog = new Dialog(Client.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_edittext);

        DisplayMetrics metrics = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Half the screen height, for example 1920 pixels gives 960.
        double scrh =metrics.heightPixels/2d;
        
		setDialogHandlers(dialog);
		
        dialog.show();

        Window window = dialog.getWindow();
        // The width is the screen width less 20 pixels (1080 gives 1060), with the dialog pinned
        // to the top of the screen.
        window.setLayout(metrics.widthPixels-20, (int) scrh);
        window.setGravity(Gravity.TOP);  
}

private void setDialogHandlers(Dialog dialog) {

	final Dialog dlg=dialog;
	// These ids must match the views in dialog_edittext.
	dbtnOk=(TextView) dialog.findViewById(R.id.textView4);
    dbtnCancel=(TextView) dialog.findViewById(R.id.textView3);
    dlblTitle=(TextView) dialog.findViewById(R.id.textView1);
    dtxtText=(EditText) dialog.findViewById(R.id.editText1);
    
    dlblTitle.setText(ttitle);
    dbtnOk.setText(lg.apply());
    dbtnCancel.setText(lg.cancel());
    
    dtxtText.setText(tval);
    
	try {
		// Puts the cursor at the end of the text; when tval is null the exception is swallowed and
		// the cursor stays at the start.
		dtxtText.setSelection(tval.length());
	 	}catch (Exception e){}
	 
	dtxtText.requestFocus();
	showKeyb();

    dbtnOk.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {
			try{
				String st=dtxtText.getText().toString();
				
				// An empty name only shows a toast and returns without dismissing, so the user can
				// type again.
				if (emode==1) {
					if (mu.emptystr(st)) {
						toast(lg.str("Incorrect name.","Nombre incorrecto"));
						return;
					}
				}
			
				hideKeyb();
				processString(st);
		    } catch (Exception e) {}
			// The dialog closes after processString even when the write failed, since
			// processString shows its own message.
			dlg.dismiss();
		}
    	});
    
    dbtnCancel.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {
			dlg.dismiss();
			hideKeyb();
		}
	});
    
}
	
	private void applyDate(){
		try {
			// Writes fechae to uvis; on failure it returns before the label or the route entry
			// change.
			upd.init("Cliente");
			upd.add("uvis",fechae);
			upd.where("ID="+id);
			db.execSQL(upd.sql());
		
	    	} catch (SQLException e) {
	    		mu.msgbox(e.getMessage());
	    		return;
	    	}
		
		lab4.setText(du.sfechalocal(fechae)+" "+du.dayweekshort(fechae));
		
		// A rutaid of 0 means no route is set; otherwise this customer's entry in that route gets
		// the same date in est.
		if (gl.rutaid!=0) {
			try {
				upd.init("RutaLista");
				upd.add("est",fechae);
				upd.where("RutaID="+gl.rutaid+" AND CliID="+id);
				db.execSQL(upd.sql());
		    	} catch (SQLException e) {
		    		// A failure here shows the error but keeps the customer update already made.
		    		mu.msgbox(e.getMessage());
		    	}
			}
		
	}
	
	private void setControls() {
		
		// tit views hold the captions set in loadItem and lab views hold the values; the ids must
		// match activity_client.
		tit1=(TextView) findViewById(R.id.textView4);
		tit2=(TextView) findViewById(R.id.TextView02);
		tit3=(TextView) findViewById(R.id.TextView06);
		tit4=(TextView) findViewById(R.id.textView8);
		tit5=(TextView) findViewById(R.id.TextView07);
		tit6=(TextView) findViewById(R.id.textView3);
		tit7=(TextView) findViewById(R.id.textView7);
		tit8=(TextView) findViewById(R.id.textView1);
		tit9=(TextView) findViewById(R.id.textView6);
		tit10=(TextView) findViewById(R.id.textView10);

		lab1=(TextView) findViewById(R.id.textView5);
		lab2=(TextView) findViewById(R.id.TextView01);
		lab3=(TextView) findViewById(R.id.TextView04);
		lab4=(TextView) findViewById(R.id.TextView05);
		lab5=(TextView) findViewById(R.id.TextView08);
		
		imgGPS=(ImageView) findViewById(R.id.imageView1);
	}
	
	// Editors

	private void inputText() {
	  final AlertDialog.Builder alert = new AlertDialog.Builder(this);

	  alert.setTitle(ttitle);

	  final EditText input = new EditText(this);
	  alert.setView(input);

	  input.setText(tval);
	  
	  try {
		input.setSelection(tval.length());
	  	}catch (Exception e){}
	  
	  input.requestFocus();
	  showKeyb();

	  alert.setPositiveButton(lg.apply(), new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int whichButton) {
		  	hideKeyb();
	  		try{
			    String st=input.getText().toString();
			    processString(st);
	  		} catch (Exception e) {
	  			
	  		}
	    }
	  });

	  alert.setNegativeButton(lg.cancel(), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
		  	hideKeyb();
	    }
	  });

	  alert.show();
	  }
	
	private boolean whatsAppInstalled() {
        // Stays true unless getPackageInfo throws NameNotFoundException, and in that case the user
        // also gets a toast.
        boolean installed = true;

        PackageManager packageManager = getPackageManager();
        
        try{
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
            Toast.makeText(this,lg.str("WhatsApp is not installed.","WhatsApp no esta instalado."),Toast.LENGTH_SHORT).show();
        }

        return installed;
    }
	
	private boolean checkNumber() {
		boolean result=false;
		// A number that is empty or shorter than 3 characters is rejected with a toast: "12" fails
		// and "123" passes.
		if (mu.emptystr(nnum)) {
			Toast.makeText(this,lg.str("Incorrect phone number.","Numero telefonico oncorrecto."),Toast.LENGTH_SHORT).show();
		} else {
			if (nnum.length()<3){
				Toast.makeText(this,lg.str("Incorrect phone number.","Numero telefonico oncorrecto."),Toast.LENGTH_SHORT).show();	
			} else {
				result=true;
				}
			}
		return result;
	}
	
	private void listRoutes() {
		// Cleared first so repeated taps don't add the same names twice.
		lname.clear();
		
		try {
			// Takes the distinct route ids that list this customer in RutaLista and returns their
			// names sorted.
			sql="SELECT Nombre FROM Ruta WHERE ID IN (SELECT DISTINCT RutaID FROM RutaLista WHERE CliID="+id+") ORDER BY Nombre ";
			Cursor dt=Con.OpenDT(sql);
			
			// With no routes, only a message is shown and the list dialog is skipped.
			if (dt.getCount()==0) {
				mu.msgbox(lg.str("The customer has not been assigned to a route yet.","El cliente no ha sido asignado a ninguna ruta."));
				dt.close();
				return;
			}
			
			dt.moveToFirst();
			while (!dt.isAfterLast()) {
				
				try {
					lname.add(dt.getString(0));
					} catch (Exception e) {}
				dt.moveToNext();
				}
			dt.close();
		} catch (Exception e) {}
			
		// Any errors are swallowed above, so the dialog still opens with whatever names were
		// collected, even none.
		showRoutesList();
	}
	
	public void showRoutesList(){
		
 	 	// setItems takes an array, so the list is copied into one.
 	 	final String items[]=new String[lname.size()];
 	
  		for (int i = 0; i < lname.size(); i++) {
  			items[i] = lname.get(i);
  		}
  		
  		AlertDialog.Builder menudlg = new AlertDialog.Builder(this);

  		menudlg.setTitle(lg.str("Routes","Rutas"));

  		menudlg.setItems(items, new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int item) {

    		// Every choice falls to the default case, so tapping a route only closes the list.
    		switch (item) {
    		default:
    			dialog.cancel();
    			break;
    		}
    		
    	   }
	       }); 
  
        menudlg.setNegativeButton(lg.cancel(), new DialogInterface.OnClickListener() 
        {  public void onClick(DialogInterface dialog, int which) 
        	{ dialog.cancel(); } });
  
        AlertDialog dialog = menudlg.create();  
        dialog.show();

 	}

	private void callGPS() {
		
		final Intent intent = new Intent(this, GPS.class);
		String se="The geoposition is not defined. Do you wish to define it";
		String ssp="La geoposicion no est\u00e1 definida. Desee definir la";
		
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
	    dialog.setTitle(R.string.app_name);			        	
	    dialog.setMessage((lg.str(se,ssp))+" ?");
	    dialog.setPositiveButton(lg.yes(), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
						// Opens the same GPS screen as showGPS, but only after the user confirms.
						startActivity(intent);
					}
				});
	    dialog.setNegativeButton(lg.no(), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
		    		}
		    	});
	        dialog.show();
		}

	private void askInstallWhatsApp() {		
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setTitle(R.string.app_name);			        	
		dialog.setMessage((lg.str("Do you wish to install WhatsApp","Desee instalar WhatsApp"))+" ?");
		dialog.setPositiveButton(lg.yes(), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"));			    				
					startActivity(intent);
					}
				});
		dialog.setNegativeButton(lg.no(), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}
	
	private void askDelete() {		
			AlertDialog.Builder dialog=new AlertDialog.Builder(this);
			dialog.setTitle(R.string.app_name);			        	
			dialog.setMessage((lg.str("Delete record","Borrar registro"))+" ?");
			dialog.setPositiveButton(lg.yes(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
						// The delete runs only on Yes, and deleteItem closes the screen only if it
						// succeeds.
						deleteItem();
						}
					});
			dialog.setNegativeButton(lg.no(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog.show();
		}
		
	// Dialogs
	
    @SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
					
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
						// Static, so the fragment manager can recreate it; it works on the Client
						// screen that holds it.
						Client c=(Client) getActivity();
						// When no date is stored, the picker starts from du.getActDate() and
						// fechae keeps that value.
						if (c.fechae==0) {
							c.fechae=c.du.getActDate();
							}
						c.cyear=c.du.getyear(c.fechae);c.cmonth=c.du.getmonth(c.fechae);c.cday=c.du.getday(c.fechae);
						
					    // DatePickerDialog months are 0-based, so a stored month of 3 is passed as
					    // 2.
					    return new DatePickerDialog(getActivity(), this, c.cyear, c.cmonth-1, c.cday);
		}
					
		public void onDateSet(DatePicker view, int year, int month, int day) {
						Client c=(Client) getActivity();
						// Converted back to a 1-based month before fechae is rebuilt and applyDate
						// writes it.
						c.cyear=year;c.cmonth=month+1;c.cday=day;
						c.fechae=c.du.cfecha(c.cyear,c.cmonth, c.cday);
						c.applyDate();
		}
		
	}
	
	// Ads
	
	private void checkAds() {

		int rmode=0;
		
		boolean adds=false;

		// A devmode of 1 skips the ad counter and ads altogether.
		if (gl.devmode!=1) {
			try {
				sql="SELECT Pub1,Pub2 FROM Params";
				Cursor dt=Con.OpenDT(sql);
				dt.moveToFirst();
				
				// Pub1 holds the run count and Pub2 holds the ad rotation position.
				int runs=dt.getInt(0);
				rmode=dt.getInt(1);
				dt.close();
				
				runs++;
				
				sql="UPDATE Params SET Pub1="+runs;
				db.execSQL(sql);
				
				// True on runs 2, 7, 12 and so on, so at most one run in five shows an ad.
				if (runs%5==2) {				
					adds=true;
					// rmode cycles through 0 to 3: a stored 2 becomes 3 and shows the
					// interstitial, while 0 to 2 give the StartApp ad, three times in four.
					rmode++;rmode %= 4;
					sql="UPDATE Params SET Pub2="+rmode;
					db.execSQL(sql);
					}
			 	} catch (Exception e) {}
			 	
				// A failure while reading Params leaves adds false, so no ad is shown.
				if (adds) {
					if (rmode<3) {
						showStartApp();
					} else {
						showMMedia();
					}
				}
		
			}
				
	}
	
	private void showStartApp() {
		try {
			startAppAd.showAd();
			// After showing, the next ad is requested in offerwall mode.
			startAppAd.loadAd(StartAppAd.AdMode.OFFERWALL);
			} catch (Exception e) {}
	}
			
	private void showMMedia() {
		try {
			// If the fetch started in onCreate hasn't finished yet, the check is repeated once
			// after 1500 ms, and nothing is shown if it still hasn't.
			if (mmInterstitial.isAdAvailable()) {
				mmInterstitial.display();
			} else {
			    final Handler handler = new Handler();
			    final Runnable r = new Runnable() {
			        public void run() {
			            if (mmInterstitial.isAdAvailable()) mmInterstitial.display();
			            }
			         };
			    handler.postDelayed(r, 1500);
				}
			} catch (Exception e) {}
	}

    @Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the front, so the labels and GPS icon follow the current row,
		// including after coming back from another screen.
		loadItem();
	}	
    
    @Override
	public void onBackPressed() {
    	// The keyboard is hidden before leaving, so it doesn't stay open on the previous screen.
    	hideKeyb();
		super.onBackPressed();
	}      

    
    
}
