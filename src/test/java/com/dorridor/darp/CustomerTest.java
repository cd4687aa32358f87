/*
 * Drives the customer screens from the home screen against the app database. It covers the list
 * with its filter and letter jump, adding a customer, the card's fields, edits, visit dates,
 * routes, contact actions, deletion, best route and the ad counters. Rows are seeded before each
 * screen starts, and assertions read the database back with value.
 */
package com.dorridor.darp;

import static com.dorridor.darp.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The customer list, the customer card and the letter picker. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

	/**
	 * Kept so a test can bring the list back to the front with back(list) after the card closes.
	 */
	private ActivityController<ClientList> list;

	private ClientList openList() {
		// lang 0 fixes English, so the asserted texts match whatever the device locale is.
		exec("UPDATE Params SET lang=0");
		MainActivity main = start(MainActivity.class).get();
		click(main, R.id.textView2);
		list = follow(main, ClientList.class);
		return list.get();
	}

	private Client openCard(int position) {
		ClientList clientList = openList();
		tap(clientList, position);
		return follow(clientList, Client.class).get();
	}

	@Test
	public void listShowsActiveCustomersWithMarksAndFilters() {
		// Three days back counts as recent: Ana, with a position and this visit, expects stat 1
		// and flag 0.
		int recent = du.addDays(today(), -3);
		customer(1, "Ana Lopez", 14.6, -90.5, recent);
		// No position and no visit date: expects stat 0 and flag -1.
		customer(2, "Bruno Diaz", 0, 0, 0);
		// The quote checks that names with ' are stored and listed; the forty-day-old visit
		// expects flag -1.
		customer(3, "O'Neil Ana", 14.7, -90.4, du.addDays(today(), -40));
		customer(4, "Gone", 1, 1, recent);
		// Inactive customers are left out of the list.
		exec("UPDATE Cliente SET Activo=0 WHERE ID=4");

		ClientList clientList = openList();
		assertEquals(Arrays.asList("Ana Lopez", "Bruno Diaz", "O'Neil Ana"), names(clientList));
		clsClasses.clsItem ana = items(clientList).get(0), bruno = items(clientList).get(1);
		assertEquals(visitText(recent), ana.fecha);
		assertEquals(1, ana.stat);
		assertEquals(0, ana.flag);
		assertEquals(0, bruno.stat);
		assertEquals(-1, bruno.flag);
		assertEquals(-1, items(clientList).get(2).flag);

		// The filter ignores case: ana lo keeps only Ana Lopez.
		type(clientList, "ana lo");
		assertEquals(Arrays.asList("Ana Lopez"), names(clientList));
		// A filter containing a quote must still match and raise no error dialog.
		type(clientList, "o'n");
		assertEquals(Arrays.asList("O'Neil Ana"), names(clientList));
		assertNull(dialog());
	}

	@Test
	public void letterSelectsTheFirstNameAtOrAfterIt() {
		// No name starts with B, so the jump to B must land on Carlos.
		customer(1, "Ana", 0, 0, 0); customer(2, "Carlos", 0, 0, 0); customer(3, "Dora", 0, 0, 0);
		ClientList clientList = openList();

		click(clientList, R.id.textView2);
		Letters letters = follow(clientList, Letters.class).get();
		assertEquals(26, list(letters).getCount());
		// Position 1 of the 26 rows is B.
		list(letters).performItemClick(null, 1, 1);
		assertTrue(letters.isFinishing());
		assertEquals('B', gl().ascii);

		back(list);
		// Carlos sits at index 1, the first name at or after B.
		assertEquals(1, highlighted(clientList));
	}

	@Test
	public void newCustomerGetsTheNextIdAndOpensItsCard() {
		// The highest id is 5, so the new customer must get 6.
		customer(5, "Ana", 0, 0, 0);
		ClientList clientList = openList();

		click(clientList, R.id.textView3);
		// A one-letter name is refused, like the empty one below.
		answer("m");
		assertEquals("Incorrect name.", message());
		click(clientList, R.id.textView3);
		answer("");
		assertEquals("Incorrect name.", message());

		click(clientList, R.id.textView3);
		answer("maria");
		// The name is saved active with its first letter capitalised, and the card opens on it.
		assertEquals("Maria", value("SELECT Nombre FROM Cliente WHERE ID=6 AND Activo=1"));
		Client card = follow(clientList, Client.class).get();
		assertEquals("Maria", text(card, R.id.textView5));
	}

	@Test
	public void cardShowsTheCustomerAndTheListShowsChanges() {
		// Seeds a visit today with a position, so the card must show the seeded fields, today's
		// visit and the gps_on mark.
		customer(1, "Ana", 14.6, -90.5, today());
		Client card = openCard(0);

		assertEquals("Ana", text(card, R.id.textView5));
		assertEquals("Street 1", text(card, R.id.TextView01));
		assertEquals("5550001", text(card, R.id.TextView04));
		assertEquals("Note 1", text(card, R.id.TextView08));
		assertEquals(visitText(today()), text(card, R.id.TextView05));
		assertEquals(R.drawable.gps_on, shadowOf(((ImageView) card.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());

		// The row is changed behind the list; on return the list must reload, showing the new name
		// and stat 0 for the cleared position.
		exec("UPDATE Cliente SET Nombre='Anabel', posx=0, posy=0");
		back(list);
		assertEquals(Arrays.asList("Anabel"), names(list.get()));
		assertEquals(0, items(list.get()).get(0).stat);
	}

	@Test
	public void editDialogSavesTheFieldAndRefusesAnEmptyName() {
		customer(1, "Ana", 0, 0, 0);
		Client card = openCard(0);

		click(card, R.id.textView5);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.editText1)).setText("");
		// An empty name is refused with a toast, and the dialog stays open.
		edit.findViewById(R.id.textView4).performClick();
		assertEquals("Incorrect name.", toast());
		assertTrue(edit.isShowing());
		((EditText) edit.findViewById(R.id.editText1)).setText("ana maria");
		edit.findViewById(R.id.textView4).performClick();
		assertFalse(edit.isShowing());
		// Only the first letter is capitalised: ana maria is saved as Ana maria, and the card
		// shows it without reopening.
		assertEquals("Ana maria", value("SELECT Nombre FROM Cliente WHERE ID=1"));
		assertEquals("Ana maria", text(card, R.id.textView5));

		click(card, R.id.TextView08);
		edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.editText1)).setText("Gate's code");
		// A note with a quote is saved as typed.
		edit.findViewById(R.id.textView4).performClick();
		assertEquals("Gate's code", value("SELECT Nota FROM Cliente WHERE ID=1"));
	}

	@Test
	public void visitDateIsSavedForTheCustomerAndTheRoute() {
		customer(1, "Ana", 0, 0, 0);
		route(3, "North"); onRoute(3, 1, 1, 0);
		// The card takes the customer and the route from the globals, so a visit date is written
		// both to Cliente.uvis and to that route's RutaLista.Est.
		gl().rutaid = 3; gl().cliid = 1;
		ActivityController<Client> ctrl = start(Client.class);
		Client card = ctrl.get();

		// This control marks the visit as today.
		click(card, R.id.textView8);
		assertEquals(String.valueOf(today()), value("SELECT uvis FROM Cliente WHERE ID=1"));
		assertEquals(String.valueOf(today()), value("SELECT Est FROM RutaLista WHERE RutaID=3 AND CliID=1"));
		assertEquals(visitText(today()), text(card, R.id.TextView05));

		click(card, R.id.TextView05);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 0 is January: 5 January 2026 is stored as 20260105.
		picker.updateDate(2026, 0, 5);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("20260105", value("SELECT uvis FROM Cliente WHERE ID=1"));
		assertEquals("20260105", value("SELECT Est FROM RutaLista WHERE RutaID=3 AND CliID=1"));

		click(card, R.id.TextView05);
		// The screen is recreated while the picker is open; the picked date, 7 February 2026
		// (month 1), must still reach the database and the new instance's view.
		ctrl.recreate();
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 1, 7);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("20260207", value("SELECT uvis FROM Cliente WHERE ID=1"));
		assertEquals(visitText(20260207), text(ctrl.get(), R.id.TextView05));
	}

	@Test
	public void deleteAfterConfirmationRemovesTheCustomer() {
		customer(1, "Ana", 0, 0, 0);
		Client card = openCard(0);
		// Delete asks for confirmation first; answer(null) accepts it, after which the row is gone
		// and the card closes.
		click(card, R.id.textView9);
		assertEquals("Delete record ?", message());
		answer(null);
		assertNull(value("SELECT ID FROM Cliente WHERE ID=1"));
		assertTrue(card.isFinishing());
	}

	@Test
	public void routesListsTheCustomersRoutesOrSaysNone() {
		customer(1, "Ana", 0, 0, 0); customer(2, "Bruno", 0, 0, 0);
		route(1, "South"); route(2, "North"); route(3, "West");
		// Ana is on South and North, Bruno only on West; the dialog lists Ana's two routes, North
		// before South.
		onRoute(1, 1, 1, 0); onRoute(2, 1, 1, 0); onRoute(3, 2, 1, 0);
		Client card = openCard(0);

		click(card, R.id.textView10);
		AlertDialog routes = dialog();
		assertEquals(2, routes.getListView().getCount());
		assertEquals("North", routes.getListView().getItemAtPosition(0));
		assertEquals("South", routes.getListView().getItemAtPosition(1));

		// With no assignments left, the same control shows a message instead of a list.
		exec("DELETE FROM RutaLista");
		click(card, R.id.textView10);
		assertEquals("The customer has not been assigned to a route yet.", message());
	}

	@Test
	public void callTextAndWhatsAppUseTheStoredNumber() {
		customer(1, "Ana", 0, 0, 0);
		Client card = openCard(0);

		click(card, R.id.textView3);
		// Without CALL_PHONE the first tap only requests it; the call starts after the grant.
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(card).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
		click(card, R.id.textView3);
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:5550001"), call.getData());
		click(card, R.id.textView1);
		// SMS uses the same stored number with the sms scheme.
		assertEquals(Uri.parse("sms:5550001"), shadowOf(card).getNextStartedActivity().getData());

		click(card, R.id.textView11);
		assertEquals("Do you wish to install WhatsApp ?", message());
		// When WhatsApp isn't installed, confirming the install opens its store page.
		answer(null);
		assertEquals(Uri.parse("market://details?id=com.whatsapp"), shadowOf(card).getNextStartedActivity().getData());

		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		// Once the package exists, the chat opens directly in it on the smsto number.
		shadowOf(app().getPackageManager()).installPackage(whatsApp);
		click(card, R.id.textView11);
		Intent chat = shadowOf(card).getNextStartedActivity();
		assertEquals("com.whatsapp", chat.getPackage());
		assertEquals(Uri.parse("smsto:5550001"), chat.getData());

		// A two-digit phone is refused with a toast and no activity starts; the card is reopened
		// so it reads the new number.
		exec("UPDATE Cliente SET Tel='12'");
		back(list); card = openCard(0);
		shadowOf(card).clearNextStartedActivities();
		click(card, R.id.textView3);
		assertEquals("Incorrect phone number.", toast());
		assertNull(shadowOf(card).getNextStartedActivity());
	}

	@Test
	public void bestRouteOpensWazeOrOffersToDefineThePosition() {
		customer(1, "Ana", 14.5, -90.25, 0);
		customer(2, "Bruno", 0, 0, 0);
		Client card = openCard(0);
		click(card, R.id.textView7);
		// Waze gets the stored latitude and longitude.
		assertEquals(Uri.parse("waze://?ll=14.5,-90.25"), shadowOf(card).getNextStartedActivity().getData());

		card = openCard(1);
		click(card, R.id.textView7);
		// The second card, Bruno's, has no position, so confirming leads to the GPS screen.
		assertEquals("The geoposition is not defined. Do you wish to define it ?", message());
		answer(null);
		follow(card, GPS.class);
	}

	@Test
	public void openingACardAdvancesTheAdCounters() {
		customer(1, "Ana", 0, 0, 0);
		gl().cliid = 1;
		// Traced counters: Pub1 6 and Pub2 2 become 7 and 3; the next open gives Pub1 8 and leaves
		// Pub2 at 3; from Pub1 11 an open resets Pub2 to 0.
		exec("UPDATE Params SET Pub1=6, Pub2=2");
		start(Client.class);
		assertEquals("7", value("SELECT Pub1 FROM Params"));
		assertEquals("3", value("SELECT Pub2 FROM Params"));

		start(Client.class);
		assertEquals("8", value("SELECT Pub1 FROM Params"));
		assertEquals("3", value("SELECT Pub2 FROM Params"));

		exec("UPDATE Params SET Pub1=11");
		start(Client.class);
		assertEquals("0", value("SELECT Pub2 FROM Params"));
	}

}
