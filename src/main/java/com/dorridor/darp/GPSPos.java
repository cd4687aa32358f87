/*
 * Asks for fine location when it isn't granted, listens for GPS fixes only while the screen is in
 * front, and keeps and shows the latest fix. applyPos writes that fix to the current customer's
 * row and closes the screen; without a fix it only warns.
 */
package com.dorridor.darp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Takes the device's current position and, when applied, saves it as posx (latitude) and posy
 * (longitude) of customer gl.cliid.
 */
public class GPSPos extends PBase {

	private TextView lblPos;
	private LocationManager locManager;
	private Location location;

	/**
	 * Every fix replaces the stored one, so apply saves the most recent position received.
	 */
	private LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location loc) {
			location = loc;
			lblPos.setText(loc.getLatitude() + " , " + loc.getLongitude());
		}
		public void onStatusChanged(String provider, int status, Bundle extras) { }
		public void onProviderEnabled(String provider) { }
		public void onProviderDisabled(String provider) { }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_pos);
		super.InitBase();

		lblPos = (TextView) findViewById(R.id.textView3);
		((TextView) findViewById(R.id.textView1)).setText(lg.str("Current position", "Posicion actual"));
		((TextView) findViewById(R.id.textView4)).setText(lg.apply());
		lblPos.setText(lg.str("Waiting for position ...", "Esperando posicion ..."));

		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The permission answer has no handler here; updates start in the next onResume.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
	}

	/**
	 * Positions are taken while the screen shows, and again once the permission is granted.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A minimum time and distance of 0 ask for every fix; without the permission the
			// request throws, the error is ignored, and the waiting text stays.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		} catch (SecurityException e) {
		}
	}

	@Override
	protected void onPause() {
		// Removed on pause, so no fixes arrive while the screen is hidden.
		locManager.removeUpdates(listener);
		super.onPause();
	}

	public void applyPos(View view) {
		if (location == null) {
			toast(lg.str("No position yet.", "Sin posicion todavia."));
			return;
		}

		try {
			upd.init("Cliente");
			upd.add("posx", location.getLatitude());
			upd.add("posy", location.getLongitude());
			upd.where("ID=" + gl.cliid);
			// Example: a fix at 14.6, -90.5 for customer 1 gives UPDATE Cliente SET
			// posx=14.6,posy=-90.5 WHERE ID=1.
			db.execSQL(upd.sql());
		} catch (Exception e) {
			// On failure the message shows and the screen stays open.
			mu.msgbox(e.getMessage());
			return;
		}
		finish();
	}

	public void lastScreen(View view) {
		finish();
	}

}
