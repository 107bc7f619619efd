/*
 * Resolves the database file path once at construction, opens the file read-only on demand and
 * closes the most recently opened handle.
 */
package com.cyreno.sflnativeandroidutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens a database that the game keeps, read-only, so that nothing in it changes. A missing
 * database is not created: opening it throws.
 */
public class SFLDatabaseHelper
{
	private final String path;
	private SQLiteDatabase database;

	public SFLDatabaseHelper(Context context, String dbName)
	{
		path = context.getDatabasePath(dbName).getPath();
	}

	public SQLiteDatabase getReadableDatabase()
	{
		database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		return database;
	}

	/**
	 * Does nothing before the first getReadableDatabase call.
	 */
	public void close()
	{
		if (database != null)
			database.close();
	}
}
