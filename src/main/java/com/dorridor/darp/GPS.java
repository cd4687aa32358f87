/*
 * Shows one customer's stored position, read by ID from the Cliente table, with a status icon and
 * a static map image downloaded in the background. The buttons open GPSPos to capture a new
 * position, open Map centred on the position, or erase the position after a confirmation.
 * Returning from GPSPos reloads the screen because refreshGPS sets browse and onResume checks it.
 * Latitude and longitude both exactly zero mean "no position" everywhere: warning icon, blank map,
 * hint toast and a refused map.
 */
package com.dorridor.darp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GPS extends PBase {
	
	private TextView lblGPS,lblPos,btnMap,btnApply;
    private ProgressBar pbar;
    private ImageView imgMap;
    private ImageView imgFlag;
    
    /**
     * Set only by initSession; the pair 0,0 is the "no stored position" marker used by every check
     * below.
     */
    private double latitude,longitude;
    
    private String hintEnglish,hintSpanish;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps);
		super.InitBase();
    	
    	lblPos=(TextView) findViewById(R.id.textView3);
    	lblGPS=(TextView) findViewById(R.id.textView1);
    	btnMap=(TextView) findViewById(R.id.textView5);
    	btnApply=(TextView) findViewById(R.id.TextView01);
    	
    	imgMap=(ImageView) findViewById(R.id.imageView2);
    	imgFlag=(ImageView) findViewById(R.id.imageView3);

    	pbar=(ProgressBar) findViewById(R.id.progressBar1);
    	// Kept hidden until a static map download starts.
    	pbar.setVisibility(View.INVISIBLE);
    	
    	// Restores lang and cliid before lg is built from lang and before initSession queries by
    	// cliid.
    	if (savedInstanceState!=null) {
    		restoreInstance(savedInstanceState);
    	}
    	
    	lg=new AppLang(this,gl.lang);    	
		
    	initSession();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
			
		// Only these two values are saved; the position itself is re-read from the table.
		savedInstanceState.putInt("lang", gl.lang);
		savedInstanceState.putInt("cliid", gl.cliid);
		
	    super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    restoreInstance(savedInstanceState);
	    
	}	
	
	private void restoreInstance(Bundle savedInstanceState) {
		try {
			gl.lang = savedInstanceState.getInt("lang");
			gl.cliid = savedInstanceState.getInt("cliid");
		} catch (Exception e) {
			// If restoring fails, both values fall back to 0, so the next query looks up ID 0.
			gl.lang = 0; gl.cliid=0;
		}
	}
	
	public void lastScreen(View view) {
        super.finish();		
	}
	
	
	public void refreshGPS(View view) {
		// With browse set to 1, onResume re-runs initSession when this screen comes back, so the
		// label, icon and map show the current row.
		browse=1;
		Intent intent = new Intent(this, GPSPos.class);
		startActivity(intent);
	}
	

	public void showMap(View view) {

		// Only the exact pair 0,0 is refused; any other pair, even one with a single zero, opens
		// the map.
		if (latitude==0 && longitude==0) {
			toast(lg.str("Unknown position , can not show the map !",
							"Posicion desconicida, no se puede mostrar la mapa !"));
		} else {
			gl.posx=latitude; gl.posy=longitude;				
			Intent intent = new Intent(this, Map.class);
			startActivity(intent);
		}	
	}
	
	
	public void clearGPS(View view) {
        askDelete();
	}

	
	private void initSession() {
    	lblGPS.setText(lg.str("Position","Posicion"));
    	
    	try {
    		// If no row matches, moveToFirst leaves the cursor empty and getDouble throws. The
    		// catch then sets 0,0 and shows the error text followed by the SQL.
    		sql="SELECT posx,posy FROM Cliente WHERE ID="+gl.cliid;
            Cursor dt=Con.OpenDT(sql);
            dt.moveToFirst();
            
			latitude=dt.getDouble(0);
			longitude=dt.getDouble(1);
			dt.close();
    	} catch (Exception e) {
    		latitude=0; longitude=0;
    		mu.msgbox(e.getMessage()+"\n"+sql);
    	}
    	// For example, a stored pair 14.6 and -90.5 is shown as "14.6 , -90.5".
    	lblPos.setText(latitude+" , "+longitude);
    	
    	if(latitude==0 && longitude==0) {
    		imgFlag.setImageResource(R.drawable.icon_warn);
    	} else {
    		imgFlag.setImageResource(R.drawable.gps_symb);
    	}
    	
    	btnMap.setText(lg.str("Map","Mapa"));
    	btnApply.setText(lg.str("New Position","Posicion nueva"));
    	
    	showStaticMap();
    	
    	if (latitude==0 && longitude==0) {
    		hintEnglish="Tap 'New Position' button to set a position.";
    		hintSpanish="Presiona bot\u00f3n 'Posicion nueva' para definir posicion.";
			toast(lg.str(hintEnglish,hintSpanish));
    	}
	}
	

	private void showStaticMap() {

		// No network request is made when there is no position.
		if (latitude==0 && longitude==0) {
			imgMap.setImageResource(R.drawable.blank64);
		} else {
	        try {
	   	         // The centre and the red marker are both at the stored position, at zoom 16 with
	   	         // a 465x550 image. %7C is the URL-encoded "|" between the marker style and its
	   	         // location.
	   	         String url = "https://maps.googleapis.com/maps/api/staticmap?center="+latitude+","+longitude+"&zoom=16&size=465x550&markers=color:red%7Clabel:C%7C"+latitude+","+longitude+"&key=YOUR_GOOGLE_MAPS_API_KEY";
	   	         
		   	     AsyncTask<Void, Void, Bitmap> setImageFromUrl = 
		   	    		 new AsyncTask<Void, Void, Bitmap>() {

		    	        @Override
		    	        protected Bitmap doInBackground(Void... params) {
		    	        	Bitmap bmp=null;
		    	        	
		    	            HttpClient httpclient = new DefaultHttpClient();
		    	            HttpGet request = new HttpGet(url);
		    	            
		    	            try {
		    	                HttpResponse response = httpclient.execute(request);
		    	                InputStream in = response.getEntity().getContent();
		    	                bmp = BitmapFactory.decodeStream(in);
		    	                in.close();
		    	            } catch (Exception e) {
		    	            }
		    	            
		    	            return bmp;
		    	        }

		    	        @Override
		    	        protected void onPostExecute(Bitmap bmp) {
		    	        	if (bmp!=null) {
		    	        		imgMap.setImageBitmap(bmp);
		    	        	} else {
		    	        		imgMap.setImageResource(R.drawable.blank64);
		    	        	}
		    	        	pbar.setVisibility(View.INVISIBLE);
		    	        }
		    	    };
		    	 
		    	    // The spinner is shown before execute and is hidden only in onPostExecute.
		    	    pbar.setVisibility(View.VISIBLE);
		    	    setImageFromUrl.execute();      	
		   	      
	        } catch (Exception e) {
	        }
		}
    }	
	
    /**
     * A failed UPDATE is ignored, and the screen finishes either way.
     */
    private void updateItem(double px,double py) {
        try {
        	sql="UPDATE Cliente SET posx="+px+",posy="+py+" WHERE ID="+gl.cliid;
        	db.execSQL(sql);
        } catch (SQLException e) {
        }	
        super.finish();		
    }
    	
    
    private void askDelete() {
    	
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        
	    dialog.setTitle(R.string.app_name);
	    dialog.setMessage(lg.str("Erase customer's position","Borrar posicion de cliente")+" ?");
	    
	    dialog.setPositiveButton(lg.yes(), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            // Erasing writes 0,0, which every check reads as "no position".
	            updateItem(0D,0D);
	        }
	    });
	    
	    dialog.setNegativeButton(lg.no(), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        }
	    });
	    dialog.show(); 
    }
	
    @Override
    protected void onResume(){
    	super.onResume();
    	if (browse==1) {
    		// Resetting browse means a later resume that did not start from refreshGPS skips the
    		// reload.
    		browse=0;
    		initSession();
    	}
    }
    
    
}
