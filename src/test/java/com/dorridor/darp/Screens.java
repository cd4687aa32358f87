/*
 * Static helpers shared by the tests. Each database helper opens a fresh writable BaseDatos, runs
 * one statement or query, and closes it again. Screens start through Robolectric controllers:
 * follow starts the screen another one asked for, and back pauses and resumes a controller after a
 * child closes. Clicks, taps, picks and answers idle the main looper afterwards, so posted work
 * and dialogs are in place before the next check. The list helpers read ListView rows as
 * clsClasses.clsItem.
 */
package com.dorridor.darp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Helpers the tests share: the app's database, its screens started as Android starts them, and
 * their dialogs.
 */
class Screens {

	/**
	 * One shared instance supplies today's date, date arithmetic and the date formatting the
	 * screens use.
	 */
	static final DateUtils du = new DateUtils();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Throws ClassCastException if the application is not an appGlobals.
	 */
	static appGlobals gl() {
		return (appGlobals) app();
	}

	static SQLiteDatabase db() {
		// Builds a new helper on every call, so the caller owns the returned database and must
		// close it.
		return new BaseDatos(app()).getWritableDatabase();
	}

	/**
	 * The args bind to the ? placeholders in order.
	 */
	static void exec(String sql, Object... args) {
		SQLiteDatabase db = db();
		db.execSQL(sql, args);
		db.close();
	}

	static void customer(int id, String name, double posx, double posy, int uvis) {
		// Inserts an active customer with svis 0 and filler address, phone and note built from the
		// id; for example, id 3 gives "Street 3" and "5550003".
		exec("INSERT INTO Cliente (ID,Nombre,Activo,Dir,Tel,Nota,posx,posy,uvis,svis) VALUES (?,?,1,?,?,?,?,?,?,0)",
				id, name, "Street " + id, "555000" + id, "Note " + id, posx, posy, uvis);
	}

	static void route(int id, String name) {
		// Inserts an active route with zero uvis, fecha, semana and dia.
		exec("INSERT INTO Ruta (ID,Nombre,Activo,uvis,fecha,semana,dia) VALUES (?,?,1,0,0,0,0)", id, name);
	}

	static void onRoute(int rutaid, int cliid, int orden, int est) {
		exec("INSERT INTO RutaLista (RutaID,CliID,Orden,Est) VALUES (?,?,?,?)", rutaid, cliid, orden, est);
	}

	/** The first column of the first row, as text. */
	static String value(String sql, String... args) {
		SQLiteDatabase db = db();
		Cursor dt = db.rawQuery(sql, args);
		dt.moveToFirst();
		// Returns null when the query yields no row; a NULL first column also comes back as null.
		String val = dt.isAfterLast() ? null : dt.getString(0);
		dt.close();
		db.close();
		return val;
	}

	static int today() {
		// Dates are ints from DateUtils; shift them with du.addDays rather than with plain
		// arithmetic.
		return du.getActDate();
	}

	static <T extends Activity> ActivityController<T> start(Class<T> cls) {
		// setup drives the activity through create, start and resume, so its views are populated
		// on return.
		return Robolectric.buildActivity(cls).setup();
	}

	/** Starts the screen that the activity asked for, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		// Takes the next intent the activity started. Throws if there is none or it targets
		// another class, so a screen that failed to open stops the test.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Back on a screen after the one it started closed. */
	static <T extends Activity> T back(ActivityController<T> ctrl) {
		// Pause then resume imitates returning to a screen, so its onResume work runs again.
		return ctrl.pause().resume().get();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idles the looper so work posted by the click runs before the caller checks anything.
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.editText1)).setText(text);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		idle();
		// Returns the latest alert dialog even if it has been dismissed, so checks read whatever
		// was shown last.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		AlertDialog dialog = dialog();
		// Null only when no alert dialog has been shown.
		return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types into the text box of the latest AlertDialog and presses its positive button. */
	static void answer(String text) {
		AlertDialog dialog = dialog();
		// With null, only the positive button is pressed. With text, the first EditText in the
		// dialog's views is filled; a dialog without one would throw NullPointerException.
		if (text != null) editIn(dialog.getWindow().getDecorView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks a line of the latest AlertDialog's list. */
	static void pick(int item) {
		AlertDialog dialog = dialog();
		// Position and id are both the item index.
		dialog.getListView().performItemClick(null, item, item);
		idle();
	}

	/**
	 * Depth-first search in child order that returns the first EditText, or null if there is none.
	 */
	private static EditText editIn(View view) {
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editIn(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listView1);
	}

	static ArrayList<clsClasses.clsItem> items(Activity activity) {
		ListView listView = list(activity);
		ArrayList<clsClasses.clsItem> items = new ArrayList<clsClasses.clsItem>();
		// Every adapter item must be a clsItem, or the cast throws.
		for (int i = 0; i < listView.getCount(); i++) items.add((clsClasses.clsItem) listView.getItemAtPosition(i));
		return items;
	}

	static ArrayList<String> names(Activity activity) {
		ArrayList<String> names = new ArrayList<String>();
		// desc is the shown row text, such as "1. Bruno".
		for (clsClasses.clsItem item : items(activity)) names.add(item.desc);
		return names;
	}

	static void tap(Activity activity, int position) {
		ListView listView = list(activity);
		listView.performItemClick(null, position, position);
		idle();
	}

	static void hold(Activity activity, int position) {
		ListView listView = list(activity);
		// Calls the long-click listener directly and throws if the list has none.
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, position, position);
		idle();
	}

	/** The row that the list shows highlighted, or -1. */
	static int highlighted(Activity activity) {
		ListView listView = list(activity);
		for (int i = 0; i < listView.getCount(); i++) {
			// Each row is built fresh from the adapter. The first row with any background drawable
			// counts as highlighted.
			View row = listView.getAdapter().getView(i, null, listView);
			if (row.getBackground() != null) return i;
		}
		return -1;
	}

	static String visitText(int date) {
		// A visit date is shown as the local date, a space, then the short weekday.
		return du.sfechalocal(date) + " " + du.dayweekshort(date);
	}

}
