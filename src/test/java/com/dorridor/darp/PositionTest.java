/*
 * Exercises the GPS screen reached from a customer's card: showing the stored position and its
 * mark, taking a new fix through GPSPos, erasing the position, opening the map, and the static map
 * image when none arrives.
 */
package com.dorridor.darp;

import static com.dorridor.darp.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The GPS screen, the new position and the map. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {

	/**
	 * Kept so back(card) can return to the card after the GPS screens.
	 */
	private ActivityController<Client> card;

	/**
	 * Seeds a customer at the given position, opens its card and follows to the GPS screen; in
	 * these tests 0,0 means no position.
	 */
	private ActivityController<GPS> gpsOf(int id, double posx, double posy) {
		customer(id, "Ana", posx, posy, 0);
		gl().cliid = id;
		card = start(Client.class);
		click(card.get(), R.id.textView6);
		return follow(card.get(), GPS.class);
	}

	private static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void gpsShowsTheStoredPositionAndItsFlag() {
		GPS gps = gpsOf(1, 10.5, -20.25).get();
		assertEquals("10.5 , -20.25", text(gps, R.id.textView3));
		// A set position shows gps_symb; 0,0 shows icon_warn and a toast asking for a new
		// position.
		assertEquals(R.drawable.gps_symb, image(gps, R.id.imageView3));

		gps = gpsOf(2, 0, 0).get();
		assertEquals("0.0 , 0.0", text(gps, R.id.textView3));
		assertEquals(R.drawable.icon_warn, image(gps, R.id.imageView3));
		assertEquals("Tap 'New Position' button to set a position.", toast());
	}

	@Test
	public void newPositionIsStoredAndShownAsSet() {
		ActivityController<GPS> gps = gpsOf(1, 0, 0);
		// Granted before GPSPos starts, so its onResume registers for updates straight away.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		click(gps.get(), R.id.TextView01);
		GPSPos pos = follow(gps.get(), GPSPos.class).get();

		click(pos, R.id.textView4);
		// Before any fix, apply only warns and keeps the screen open.
		assertEquals("No position yet.", toast());
		assertFalse(pos.isFinishing());

		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(14.6);
		location.setLongitude(-90.5);
		// The simulated fix reaches the listener once the looper runs.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
		assertEquals("14.6 , -90.5", text(pos, R.id.textView3));
		click(pos, R.id.textView4);
		assertTrue(pos.isFinishing());
		assertEquals("14.6", value("SELECT posx FROM Cliente WHERE ID=1"));
		assertEquals("-90.5", value("SELECT posy FROM Cliente WHERE ID=1"));

		// Pausing and resuming the GPS screen makes it show the saved position and the set mark;
		// back on the card the mark is gps_on.
		gps.pause().resume();
		assertEquals("14.6 , -90.5", text(gps.get(), R.id.textView3));
		assertEquals(R.drawable.gps_symb, image(gps.get(), R.id.imageView3));
		back(card);
		assertEquals(R.drawable.gps_on, image(card.get(), R.id.imageView1));
	}

	@Test
	public void eraseAfterConfirmationClearsThePosition() {
		GPS gps = gpsOf(1, 14.6, -90.5).get();
		click(gps, R.id.textView4);
		assertEquals("Erase customer's position ?", message());
		answer(null);
		// SQLite evaluates the comparison to 1 only when both coordinates are zero.
		assertEquals("1", value("SELECT posx=0 AND posy=0 FROM Cliente WHERE ID=1"));
		assertTrue(gps.isFinishing());
	}

	@Test
	public void mapLoadsThePositionOrSaysItIsUnknown() {
		GPS gps = gpsOf(1, 10, -10).get();
		click(gps, R.id.textView5);
		Map map = follow(gps, Map.class).get();
		// The map URL carries the coordinates as doubles, hence 10.0 and -10.0.
		assertEquals("http://maps.google.com/maps?q=10.0,-10.0",
				shadowOf((WebView) map.findViewById(R.id.webView1)).getLastLoadedUrl());

		gps = gpsOf(2, 0, 0).get();
		click(gps, R.id.textView5);
		assertEquals("Unknown position , can not show the map !", toast());
		assertNull(shadowOf(gps).getNextStartedActivity());
		// Opening Map directly with 0,0 in the globals must toast and load nothing.
		gl().posx = 0; gl().posy = 0;
		map = start(Map.class).get();
		assertEquals("Unknown position , can not show the map !", toast());
		assertNull(shadowOf((WebView) map.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void staticMapShowsBlankWhenNoneComes() throws Exception {
		GPS gps = gpsOf(1, 14.6, -90.5).get();
		View pbar = gps.findViewById(R.id.progressBar1);
		// Polls up to 200 times, 50 ms each, about ten seconds in all, running the looper each
		// time until the progress bar hides.
		for (int i = 0; i < 200 && pbar.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(View.INVISIBLE, pbar.getVisibility());
		// With no image coming back, the view shows blank64.
		assertEquals(R.drawable.blank64, image(gps, R.id.imageView2));
	}

}
