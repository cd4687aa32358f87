/*
 * Formatting and UI helpers bound to one Context: number formatting, int and string conversion,
 * name capitalisation, a yyyymmdd parser for JSON dates, alert dialogs and toasts. The
 * DecimalFormat patterns are built once in the constructor and reused, and lstr picks English or
 * Spanish by a language code that setlang must set first, or "EN" is used.
 */
package com.dorridor.darp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Locale;

public class MiscUtils {
	
	private Context cont;
	
	private java.text.DecimalFormat plainnumformat;
	private java.text.DecimalFormat decformat;
	private java.text.DecimalFormat thnumformat;
	private java.text.DecimalFormat thdecformat;
	
	private String slang="EN";
	
	public MiscUtils(Context context) {
		
	   cont=context;
		
		 // Patterns: thousands grouping without decimals, with two decimals, plain two decimals
		 // and plain integer; all use the default locale's symbols.
		 thnumformat = new java.text.DecimalFormat("#,##0");
		 thdecformat=new java.text.DecimalFormat("#,##0.00");
		 decformat=new java.text.DecimalFormat("#0.00");
		 plainnumformat = new java.text.DecimalFormat("#0");
		 
	}
	
	public String decfrm(double value) {
		return decformat.format(value);
	}

	public String frmintth(double value) {
		return thnumformat.format(value);
	}
	
	public String frmdblth(double value) {
		return thdecformat.format(value);
	}

	public String frmintnum(double value) {
		 return plainnumformat.format(value);
	}
	 
	public String int2(int value) {
		  String ss=cstr(value);
		  
		  // Zero and negatives become "00"; 1-9 gain a leading zero, e.g. 7 gives "07"; 10 and up
		  // are unchanged.
		  if (value<=0) ss="00";
		  else if (value<10) ss="0"+ss;
		  
		  return ss;
	}

	public double round2(double value) {
		  // Rounds to two decimals by scaling, e.g. 1.236 gives 123.6, rounded 124, divided back
		  // 1.24.
		  double rslt = Math.round(value * 100);
		  return rslt / 100;
	}
	
	public int cint(String str) { 
		  return Integer.parseInt(str);
	}
	
	public  String cstr(int value) { 
		  return String.valueOf(value);
	}
	
	public  String cstr(double value) { 
		  return String.valueOf(value);
	}
	
	public boolean emptystr(String str){
		  if (str==null || str.isEmpty()) return true; else return false;
	}
	
	public String nullstr(String str) { 
		  if (str==null || str.isEmpty()) return " "; else return str;
	}
	
	public void setlang(){
		// Keeps the first two letters of the locale language; until this runs, slang stays "EN"
		// and lstr returns English.
		slang = Locale.getDefault().getLanguage();
	    slang = slang.substring(0, 2);
	}
	
	public String lstr(String etext,String stext) { 
		if (!slang.equalsIgnoreCase("ES") ) return etext; else return stext;
	}

	public void msgbox(String mtext) {
		// An empty or null message shows no dialog at all.
		if (mtext==null || mtext.isEmpty()) return;
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(cont);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(mtext);
		dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
		dialog.show();
	}

	/**
	 * Shows the number as text; unlike the String forms it always shows a dialog.
	 */
	public void msgbox(int mtext) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(cont);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(String.valueOf(mtext));
		dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
		dialog.show();
	}

	/**
	 * Only mtext is displayed.
	 */
	public void msgbox(String mid, String mtext) {
		if (mtext==null || mtext.isEmpty()) return;

		AlertDialog.Builder dialog = new AlertDialog.Builder(cont);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(mtext);
		dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
		dialog.show();
	}
	
	/**
	 * Capitalises each space-separated word except "de", collapsing repeated spaces. Each kept
	 * word is followed by one space, so "juan de la cruz" gives "Juan de La Cruz " with a trailing
	 * space.
	 */
	public String capital(String cinput){
		String coutput;
		
		if (emptystr(cinput) ||  cinput.equalsIgnoreCase(" ") ) coutput=""; else {
			
			// The extra space makes sure the last word is ended before splitting.
			cinput=cinput+" ";
			try{
			  coutput = "";
		      String[] sfr = cinput.split(" ");
		      if (sfr.length==0) coutput = ""; else {
		        String ss;
		        for (int i = 0; i < sfr.length; i++) {
		        	String item=sfr[i];
		        	if (!emptystr(item)){
		        	   if (item.equalsIgnoreCase("de")) ss=item; else ss=caplet(item); 
			   		   coutput=coutput+ss+" ";
		        	}
		        }
		      }
		        
		   } catch(Exception e){
			   // On failure the input is returned with the added trailing space.
			   coutput=cinput;
		   }	
			
		}
		
		return coutput;
	}
	
	public String caplet(String sname){
    	String ss;
    	
      	// Only the first character is uppercased; the rest keeps its case.
      	if (sname.length()==1) ss=sname.substring(0, 1).toUpperCase(Locale.getDefault()); else ss=sname.substring(0, 1).toUpperCase(Locale.getDefault())+sname.substring(1);
      	return ss;
	}
	
	/**
	 * Takes characters 0-3, 5-6 and 8-9 of an ISO-style date and joins them into one yyyymmdd
	 * integer. A single space, or digits that fail to parse, give 0.
	 */
	public int parseJSONDate(String sdate){
		int newdate;
	    if (sdate.equalsIgnoreCase(" ")) newdate=0; else {
	      String isodt=sdate;
	      try {
	        String sy= isodt.substring(0,4);
	        String sm= isodt.substring(5,7);
	        String sd= isodt.substring(8,10);

	        String sdt=sy+sm+sd; 
	          
	    	newdate=Integer.parseInt(sdt);
	      }	catch (NumberFormatException e) {
	    	 	newdate=0;
	      }  
	     }
	      
	     return newdate;
	}

	public void toast(String message){
		if (!emptystr(message )) { 
		  Toast toast=Toast.makeText(cont, message, Toast.LENGTH_SHORT);
	   	  toast.show();
		}
	}
	
	public void ctoast(String message) {
		if (!emptystr(message ) ) { 
		    Toast toast = Toast.makeText(cont, message, Toast.LENGTH_SHORT);
		    // Same as toast but centred on screen.
		    toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
		    toast.show();
		}
	}

}
