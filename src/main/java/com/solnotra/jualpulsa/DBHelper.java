/*
 * Creates the app's SQLite schema the first time the database is opened and hands out one shared
 * helper built on the application context. getInstance() is synchronized, so concurrent first
 * calls still create a single helper. onCreate() runs only when the database file does not yet
 * exist. It creates eight tables: servers, menus, their inputs, gateways and message formats, the
 * link tables between them, and the trn_ym message log.
 */
package com.solnotra.jualpulsa;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One helper for the whole app: the server's menu data downloaded by ServerInsertFragment and the
 * messages kept by YMFragment. Callers close the database after use; the next get...Database()
 * opens it again.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "jualpulsa.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade(), which as written leaves the
	 * existing schema unchanged.
	 */
	private static final int SCHEMA_VERSION = 1;
	private static DBHelper singleton = null;

	synchronized static DBHelper getInstance(Context ctxt) {
		if (singleton == null) {
			// The application context is stored rather than the caller's, so the static singleton
			// never keeps an Activity alive.
			singleton = new DBHelper(ctxt.getApplicationContext());
		}
		return singleton;
	}

	private DBHelper(Context ctxt) {
		super(ctxt, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table gateway (gateway_id integer primary key, gateway_text text, gateway_value text, gateway_type integer, server_id integer)");
		// menu_gateway and menu_child are link tables with no primary key, so a duplicate pair is
		// stored twice instead of being rejected.
		db.execSQL("create table menu_gateway (gateway_id integer, menu_id integer)");
		db.execSQL("create table menu (menu_id integer primary key, server_id integer, menu_text text, row_number integer, status integer, image_res_name text, position_mode integer)");
		db.execSQL("create table format_msg (menu_id integer, format_msg text, mode_input integer)");
		db.execSQL("create table menu_child (parent_id integer, child_id integer)");
		db.execSQL("create table menu_input (menu_input_id integer primary key, menu_id integer, edit_text_hint text, edit_text_type integer, row_number integer)");
		db.execSQL("create table servers (server_id integer primary key, date_insert text, server_name text, web_info text, server_desc text, status integer, user_id integer, no_telp text)");
		// trn_ym_id is autoincrement, so each stored message gets a new, increasing id, even after
		// rows are deleted.
		db.execSQL("create table trn_ym (trn_ym_id integer primary key autoincrement, date_insert text, sender text, msg text, is_recv integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
