/*
 * Holds what each screen shares: the application object with its global state, the helpers and
 * language texts, and a database connection with one reusable INSERT builder and one UPDATE
 * builder. A subclass calls InitBase in onCreate after setContentView. Until then these fields are
 * null, and onDestroy would fail on Con.
 */
package com.dorridor.darp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of every screen: the shared state, helpers and open database that InitBase sets up.
 */
public class PBase extends FragmentActivity {

	protected appGlobals gl;
	protected MiscUtils mu;
	protected DateUtils du;
	protected AppLang lg;
	protected clsClasses clsCls = new clsClasses();

	protected BaseDatos Con;
	protected SQLiteDatabase db;
	protected BaseDatos.Insert ins;
	protected BaseDatos.Update upd;

	/**
	 * Scratch fields each subclass may reuse; nothing here reads them.
	 */
	protected String sql, s;
	protected int browse, selid, selidx;

	/**
	 * Called after setContentView.
	 */
	public void InitBase() {
		// The cast needs the manifest's application class to be appGlobals.
		gl = (appGlobals) getApplication();
		mu = new MiscUtils(this);
		du = new DateUtils();
		// The language is read once, so a screen keeps its texts until it is created again.
		lg = new AppLang(this, gl.lang);

		Con = new BaseDatos(this);
		db = Con.getWritableDatabase();
		ins = new BaseDatos.Insert();
		upd = new BaseDatos.Update();
	}

	/** The screen's database connection is closed with the screen. */
	@Override
	protected void onDestroy() {
		Con.close();
		super.onDestroy();
	}

	public void toast(String msg) {
		mu.toast(msg);
	}

	public void showKeyb() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public void hideKeyb() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token, so nothing is hidden.
		if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

}
