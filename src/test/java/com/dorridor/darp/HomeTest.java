/*
 * Checks the home screen through the real activities and the app database. It covers the route
 * list and its marks, new-route creation, opening a route by tap or long press, the first-start
 * language choice, the Settings language switch, and the Waze and ad controls.
 */
package com.dorridor.darp;

import static com.dorridor.darp.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** The home screen and Settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void listsActiveRoutesWithLastVisitAndMarksOldOnes() {
		route(1, "North"); route(2, "South"); route(3, "West"); route(4, "Closed");
		exec("UPDATE Ruta SET Activo=0 WHERE ID=4");
		// A route's last visit is its latest date. North's recent visit, 27 days back, keeps flag
		// 0. South's only visit, 29 days back, gives -1. West was never visited, so it also gives
		// -1, with an empty date after the label.
		int old = du.addDays(today(), -29), recent = du.addDays(today(), -27);
		onRoute(1, 1, 1, old); onRoute(1, 2, 2, recent);
		onRoute(2, 1, 1, old);

		MainActivity main = start(MainActivity.class).get();

		// Closed is inactive, so only three routes show.
		assertEquals(Arrays.asList("North", "South", "West"), names(main));
		ArrayList<clsClasses.clsItem> items = items(main);
		assertEquals("Last visited : " + visitText(recent), items.get(0).fecha);
		assertEquals(0, items.get(0).flag);
		assertEquals(-1, items.get(1).flag);
		assertEquals(-1, items.get(2).flag);
		assertEquals("Last visited :  ", items.get(2).fecha);
		assertEquals("Customers", text(main, R.id.textView2));
	}

	@Test
	public void newRouteTakesTheNextIdAndOpensIt() {
		// With 7 as the highest id, the new route must get 8 and become the current route.
		route(7, "North");
		MainActivity main = start(MainActivity.class).get();

		click(main, R.id.textView4);
		answer("");
		assertEquals("Incorrect name.", message());
		// A refused name must not open any screen.
		assertNull(shadowOf(main).getNextStartedActivity());

		click(main, R.id.textView4);
		answer("Coast");
		assertEquals("Coast", value("SELECT Nombre FROM Ruta WHERE ID=8 AND Activo=1"));
		assertEquals(8, gl().rutaid);
		RouteList routeList = follow(main, RouteList.class).get();
		assertEquals("Coast", text(routeList, R.id.textView1));
	}

	@Test
	public void tapOrLongPressOpensTheRoute() {
		route(1, "North"); route(2, "South");
		MainActivity main = start(MainActivity.class).get();

		tap(main, 1);
		assertEquals(2, gl().rutaid);
		assertEquals("South", text(follow(main, RouteList.class).get(), R.id.textView1));

		// A long press opens a route like a tap, setting gl.rutaid first.
		hold(main, 0);
		assertEquals(1, gl().rutaid);
		assertEquals("North", text(follow(main, RouteList.class).get(), R.id.textView1));
	}

	@Test
	public void firstStartTakesTheDeviceLanguage() {
		Locale locale = Locale.getDefault();
		try {
			// A Spanish default locale on first start, with lang -1, must store 1; the locale is
			// restored in finally so other tests are unaffected.
			Locale.setDefault(new Locale("es", "GT"));
			MainActivity main = start(MainActivity.class).get();
			assertEquals("1", value("SELECT lang FROM Params"));
			assertEquals("Clientes", text(main, R.id.textView2));
		} finally {
			Locale.setDefault(locale);
		}
		// Set back to -1 with the default locale restored, the next start stores 0.
		exec("UPDATE Params SET lang=-1");
		start(MainActivity.class);
		assertEquals("0", value("SELECT lang FROM Params"));
	}

	@Test
	public void settingsSavesTheLanguageAndHomeShowsIt() {
		route(1, "North");
		org.robolectric.android.controller.ActivityController<MainActivity> home = start(MainActivity.class);
		MainActivity main = home.get();

		click(main, R.id.textView6);
		Settings settings = follow(main, Settings.class).get();
		// Choosing Spanish saves it and closes Settings; on return the home screen relabels
		// itself, including the route dates.
		click(settings, R.id.radio1);
		assertTrue(settings.isFinishing());
		assertEquals("1", value("SELECT lang FROM Params"));

		back(home);
		assertEquals("Clientes", text(main, R.id.textView2));
		assertEquals("Nueva ruta", text(main, R.id.textView4));
		assertTrue(items(main).get(0).fecha.startsWith("Ultima visita : "));

		click(main, R.id.textView6);
		settings = follow(main, Settings.class).get();
		// Settings opens with the saved language checked.
		assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.radio1)).isChecked());
		click(settings, R.id.radio0);
		back(home);
		assertEquals("Customers", text(main, R.id.textView2));
		assertEquals("0", value("SELECT lang FROM Params"));
	}

	@Test
	public void wazeOpensAtItsPointOrTheStorePage() {
		MainActivity main = start(MainActivity.class).get();
		click(main, R.id.textView1);
		// Without activity checks any intent starts, so the Waze link itself is recorded.
		assertEquals(Uri.parse("waze://?ll=14.6017278,-90.5236343"), shadowOf(main).getNextStartedActivity().getData());

		// With activity checks on, the Waze link has no handler and only the store intent
		// resolves, so the store page is the one started.
		shadowOf(app()).checkActivities(true);
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "com.android.vending";
		info.activityInfo.name = "Store";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(store, info);
		click(main, R.id.textView1);
		assertEquals(store.getData(), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void adControlsRunThroughTheStandIns() {
		MainActivity main = start(MainActivity.class).get();
		click(main, R.id.textView3);
		click(main, R.id.textView5);
		// Two seconds of main-looper time let any delayed work from the two ad controls run; the
		// screen must stay open and start nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

}
