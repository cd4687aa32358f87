/*
 * Creates the schema on the first open of darp.db (version 1), with a single Params row, and
 * builds INSERT and UPDATE statements as plain SQL text. Callers run init, then add once per
 * column, then an optional where, then sql. Each builder keeps its text between calls, so init
 * must reset it before the next statement.
 */
package com.dorridor.darp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database, created on first run, with the INSERT and UPDATE builders whose
 * sql() the screens hand to db.execSQL.
 */
public class BaseDatos extends SQLiteOpenHelper {

	public BaseDatos(Context context) {
		super(context, "darp.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Params (dbver INTEGER, lang INTEGER, Param1 INTEGER, Pub1 INTEGER, Pub2 INTEGER)");
		// Params holds one row after creation, so statements on it need no WHERE; lang starts at
		// -1 and the counters at 0.
		db.execSQL("INSERT INTO Params (dbver,lang,Param1,Pub1,Pub2) VALUES (?,?,?,?,?)", new Object[] {1, -1, 0, 0, 0});
		db.execSQL("CREATE TABLE Ruta (ID INTEGER PRIMARY KEY, Nombre TEXT, Activo INTEGER, uvis INTEGER, fecha INTEGER, semana INTEGER, dia INTEGER)");
		// The composite key lets a customer appear once per route; a second insert of the same
		// pair fails.
		db.execSQL("CREATE TABLE RutaLista (RutaID INTEGER, CliID INTEGER, Orden INTEGER, Est INTEGER, PRIMARY KEY (RutaID, CliID))");
		db.execSQL("CREATE TABLE Cliente (ID INTEGER PRIMARY KEY, Nombre TEXT, Activo INTEGER, Dir TEXT, Tel TEXT, Nota TEXT, posx REAL, posy REAL, uvis INTEGER, svis INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor OpenDT(String sql) {
		return getWritableDatabase().rawQuery(sql, null);
	}

	/** A value in SQL: text quoted with ' doubled, numbers as they are. */
	private static String value(Object val) {
		// Example: O'Neil becomes 'O''Neil', so the quote can't end the literal.
		if (val instanceof String) return "'" + ((String) val).replace("'", "''") + "'";
		// Numbers go in through String.valueOf, so 14.6 stays 14.6; a null becomes the word null,
		// which SQL reads as NULL.
		return String.valueOf(val);
	}

	public static class Insert {
		private String table, fields, values;

		public void init(String tablename) {
			table = tablename; fields = ""; values = "";
		}

		public void add(String field, Object val) {
			// The comma goes before every pair but the first; init must run first, since the
			// fields start as null.
			if (!fields.isEmpty()) { fields += ","; values += ","; }
			fields += field;
			values += value(val);
		}

		public String sql() {
			// Example: init("Ruta"), add("ID", 8), add("Nombre", "Coast") gives INSERT INTO Ruta
			// (ID,Nombre) VALUES (8,'Coast').
			return "INSERT INTO " + table + " (" + fields + ") VALUES (" + values + ")";
		}
	}

	public static class Update {
		private String table, fields, cond;

		public void init(String tablename) {
			table = tablename; fields = ""; cond = "";
		}

		public void add(String field, Object val) {
			if (!fields.isEmpty()) fields += ",";
			fields += field + "=" + value(val);
		}

		public void where(String condition) {
			// The condition is pasted in as given and replaces any earlier one.
			cond = condition;
		}

		public String sql() {
			// With no condition set since init, the update touches every row of the table.
			return "UPDATE " + table + " SET " + fields + (cond.isEmpty() ? "" : " WHERE " + cond);
		}
	}

}
