/*
 * Lets the user choose English (0) or Spanish (1): the radio buttons start from gl.lang, and a
 * choice is saved to Params and gl.lang before the screen closes.
 */
package com.dorridor.darp;

import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

public class Settings extends PBase {
	
	private RadioButton rbEngl,rbSpan;
	
     /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        super.InitBase();
        
    	rbEngl=(RadioButton) findViewById(R.id.radio0);
    	rbSpan=(RadioButton) findViewById(R.id.radio1);
    	
    	if (gl.lang==0) {
    		rbEngl.setChecked(true);rbSpan.setChecked(false);
    	}else {
    		rbEngl.setChecked(false);rbSpan.setChecked(true);
    	}
    	
	    
    }

     public void setEngl(View view) {
    	setLang(0);
     }
     
     public void setSpan(View view) {
     	setLang(1);
     }
     
     public void lastScreen(View view) {
    	super.finish();
    }
    
     /**
      * gl.lang changes only if the database update succeeds, but the screen closes in either case.
      */
     private void setLang(int val) {
    	try {
	    	sql="UPDATE Params SET lang=" +val;
	    	db.execSQL(sql);
	    	gl.lang=val;
    	} catch (SQLException e) {
    	}
    	
    	super.finish();
     }
    
}
