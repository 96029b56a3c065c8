/*
 * SQLite helper for the database file mv_addb.db at schema version 1. Creation runs a single
 * CREATE TABLE statement, and an upgrade re-runs that creation after an optional drop.
 */
package com.miravel.ads.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mv_addb.db";

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	private final String DB_TABLE_NAME = "downloadinfo";// 通过DBOpenHelper对downloadinfo表操作
	/**
	 * Rows are keyed by the pair (path, thid), so one path can hold one row per thid.
	 */
	private final String DB_DOWNLOAD_INFO_CREATE = "CREATE TABLE info(" + "path varchar(1024)," + "thid integer," + "done integer," + "primary key(path,thid))";// 创建表

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_DOWNLOAD_INFO_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 1) {
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME);
		}
		// 重新创建数据表
		onCreate(db);
	}
}
