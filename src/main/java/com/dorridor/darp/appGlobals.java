/*
 * Application-wide fields that live for the whole process and are shared by activities.
 */
package com.dorridor.darp;

import android.app.Application;

public class appGlobals extends Application{
	
    public int devmode=0,lang,rutaid,cliid,selid,selmode,ascii;
    public double posx,posy;

}
