/*
 * Robolectric tests of the route screen. Before each test, the Screens helpers seed route 1 with
 * four customers. Each test opens the route screen by tapping the home list's first row, then
 * drives it with taps, long presses, dialog picks and typed filters. It checks both the list rows
 * and the RutaLista and Ruta tables. The two controller fields keep the home and route screens
 * reachable, so a test can follow a child screen, close it, and then resume its parent with back.
 */
package com.dorridor.darp;

import static com.dorridor.darp.Screens.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Arrays;

/** The route screen. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	/**
	 * Kept so that back(home) can resume the home screen after the route screen finishes or a
	 * child of it closes.
	 */
	private ActivityController<MainActivity> home;
	private ActivityController<RouteList> route;

	@Before
	public void northRoute() {
		// Fixes the language parameter before any screen opens, so every test reads its labels
		// under the same setting.
		exec("UPDATE Params SET lang=0");
		// The last argument is the customer's uvis date: Ana's is today, the others' are 0. Bruno
		// is the only customer seeded with nonzero coordinates.
		customer(1, "Ana", 0, 0, today());
		customer(2, "Bruno", 14.6, -90.5, 0);
		customer(3, "Carla", 0, 0, 0);
		customer(4, "Dora", 0, 0, 0);
		route(1, "North");
		// Arguments are route, customer, Orden and Est. Bruno has Orden 1 and Ana Orden 2, so
		// Bruno leads the list. Est is today for Ana, 0 for Bruno, yesterday for Carla and 40 days
		// ago for Dora.
		onRoute(1, 1, 2, today()); onRoute(1, 2, 1, 0);
		onRoute(1, 3, 3, du.addDays(today(), -1)); onRoute(1, 4, 4, du.addDays(today(), -40));
	}

	/**
	 * Stores both controllers in the fields before returning the activity, so the tests can later
	 * pause and resume either screen.
	 */
	private RouteList openRoute() {
		home = start(MainActivity.class);
		tap(home.get(), 0);
		route = follow(home.get(), RouteList.class);
		return route.get();
	}

	private static String order() {
		// Yields route 1's customer:order pairs, comma-joined and sorted by Orden; the seeded
		// route gives "2:1,1:2,3:3,4:4".
		return value("SELECT group_concat(CliID || ':' || Orden) FROM (SELECT CliID, Orden FROM RutaLista WHERE RutaID=1 ORDER BY Orden)");
	}

	@Test
	public void listsCustomersInOrderWithVisitCounts() {
		RouteList routeList = openRoute();

		// Rows follow Orden, not customer ID, and each name carries its position number.
		assertEquals(Arrays.asList("1. Bruno", "2. Ana", "3. Carla", "4. Dora"), names(routeList));
		assertEquals(visitText(du.addDays(today(), -1)), items(routeList).get(2).fecha);
		// Row 0 is Bruno, seeded with coordinates, and row 1 is Ana, seeded with zero coordinates.
		assertEquals(1, items(routeList).get(0).stat);
		assertEquals(0, items(routeList).get(1).stat);
		// Traced from Est: Bruno (0) and Dora (40 days ago) get -1, while Ana (today) and Carla
		// (yesterday) get 1.
		assertEquals(Arrays.asList(-1, 1, 1, -1), Arrays.asList(items(routeList).get(0).flag,
				items(routeList).get(1).flag, items(routeList).get(2).flag, items(routeList).get(3).flag));
		// Two rows carry flag -1, and two of the four have a recent visit; the latest visit is
		// Ana's, today.
		assertEquals("Critical : 2", text(routeList, R.id.textView3));
		assertEquals("Visited : 2 / 4", text(routeList, R.id.textView2));
		assertEquals("Last visit : " + visitText(today()), text(routeList, R.id.textView4));

		// Of the four names, only "Carla" contains "ar". The numbering restarts at 1 and the
		// visited count covers only the rows that remain.
		type(routeList, "ar");
		assertEquals(Arrays.asList("1. Carla"), names(routeList));
		assertEquals("Visited : 1 / 1", text(routeList, R.id.textView2));
		// A filter that matches nothing gives zero counts and leaves textView5 empty.
		type(routeList, "zz");
		assertEquals("Visited : 0 / 0", text(routeList, R.id.textView2));
		assertEquals("", text(routeList, R.id.textView5));
		// Fails if any close-guard error that Robolectric recorded mentions a Cursor, meaning one
		// was left open.
		for (Throwable open : ShadowCloseGuard.getErrors()) assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
	}

	@Test
	public void addedCustomerGoesLastAndAnOpenedCardAddsNoRow() {
		// Eva exists as a customer but is on no route, so she is the one the picker can add.
		customer(5, "Eva", 0, 0, 0);
		RouteList routeList = openRoute();

		click(routeList, R.id.textView8);
		ClientList picker = follow(routeList, ClientList.class).get();
		// Picking a customer must finish the picker; resuming the route then shows Eva with Orden
		// 5, after the highest existing order.
		tap(picker, 4);
		assertTrue(picker.isFinishing());
		back(route);
		assertEquals("2:1,1:2,3:3,4:4,5:5", order());
		assertEquals("5. Eva", names(routeList).get(4));

		// Opening a customer's card and coming back must leave the order and the row count
		// unchanged.
		tap(routeList, 0);
		follow(routeList, Client.class);
		back(route);
		assertEquals("2:1,1:2,3:3,4:4,5:5", order());
		assertEquals(5, names(routeList).size());
	}

	@Test
	public void customerMenuMovesAndRemoves() {
		RouteList routeList = openRoute();

		// Menu item 1 on Bruno (row 0) swaps him with Ana; item 0 on row 1 swaps them back.
		hold(routeList, 0); pick(1);
		assertEquals("1:1,2:2,3:3,4:4", order());
		hold(routeList, 1); pick(0);
		assertEquals("2:1,1:2,3:3,4:4", order());
		// Two picks of item 2 on Bruno end with him last and the others shifted up one.
		hold(routeList, 0); pick(2); pick(2);
		assertEquals("1:1,3:2,4:3,2:4", order());
		// Item 3 asks for confirmation; answer(null) presses the positive button without typing.
		// Carla is removed and the remaining orders close the gap to 1..3.
		hold(routeList, 1); pick(3);
		assertEquals("Remove from the route ?", message());
		answer(null);
		assertEquals("1:1,4:2,2:3", order());
		assertEquals(Arrays.asList("1. Ana", "2. Dora", "3. Bruno"), names(routeList));
	}

	@Test
	public void routeMenuRenamesAndDeletes() {
		route(2, "South");
		RouteList routeList = openRoute();

		// Tapping the title opens the route menu, whose item 0 renames the route; an empty name is
		// refused with a message.
		click(routeList, R.id.textView1); pick(0);
		answer("");
		assertEquals("Incorrect name.", message());
		click(routeList, R.id.textView1); pick(0);
		answer("Coast");
		assertEquals("Coast", text(routeList, R.id.textView1));
		assertEquals("Coast", value("SELECT Nombre FROM Ruta WHERE ID=1"));

		// Item 1 asks twice before deleting. The route row stays, with Activo set to 0, the route
		// screen finishes, and home then lists only South.
		click(routeList, R.id.textView1); pick(1);
		assertEquals("Delete the route ?", message());
		answer(null);
		assertEquals("Are you sure ?", message());
		answer(null);
		assertEquals("0", value("SELECT Activo FROM Ruta WHERE ID=1"));
		assertTrue(routeList.isFinishing());
		back(home);
		assertEquals(Arrays.asList("South"), names(home.get()));
	}

	@Test
	public void visitMarkedOnTheCardShowsOnTheRouteAndHome() {
		// Every Est is moved to 10 days ago, so no row counts as visited until the card marks one.
		exec("UPDATE RutaLista SET Est=?", du.addDays(today(), -10));
		RouteList routeList = openRoute();
		tap(routeList, 0);
		Client card = follow(routeList, Client.class).get();
		// textView8 on the card records the visit. The card is finished before the route screen is
		// resumed, as on pressing back.
		click(card, R.id.textView8);
		card.finish();

		back(route);
		assertEquals(1, items(routeList).get(0).flag);
		assertEquals(visitText(today()), items(routeList).get(0).fecha);
		assertEquals("Visited : 1 / 4", text(routeList, R.id.textView2));
		back(home);
		// The home row for the route picks up the same visit date.
		assertEquals("Last visited : " + visitText(today()), items(home.get()).get(0).fecha);
	}

	@Test
	public void letterSelectsTheFirstNameAtOrAfterIt() {
		RouteList routeList = openRoute();
		// textView7 opens the letter picker. Choosing its third letter leaves row 2 highlighted
		// once the route screen resumes.
		click(routeList, R.id.textView7);
		Letters letters = follow(routeList, Letters.class).get();
		list(letters).performItemClick(null, 2, 2);
		back(route);
		assertEquals(2, highlighted(routeList));
	}

	@Test
	public void recreatedScreenKeepsTheHighlightedRow() {
		openRoute();
		// The long press highlights row 2. Its menu is dismissed and the activity is recreated,
		// and the highlight must survive the rebuild.
		hold(route.get(), 2);
		dialog().dismiss();
		route.recreate();
		assertEquals(2, highlighted(route.get()));
	}

}
