/*
 * Runs raw SQL against a named app database opened through SFLDatabaseHelper and flattens the rows
 * into text. It can also delete such a database. Failures are logged rather than thrown, so
 * callers get whatever text was built before the error.
 */
package com.cyreno.sflnativeandroidutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SFLDatabaseQuery
{
	public static final String TAG = "SFLDatabaseQuery";

	public static void DeleteDatabase(String dbName)
	{
		Context ctx = SFLUtils.GetContext();
		ctx.deleteDatabase(dbName);
	}

	public static String GetDatabaseQueryData(String dbName, String query)
	{
		StringBuilder sb = new StringBuilder();
		Cursor cursor = null;
		SFLDatabaseHelper dbHelper = null;
		SQLiteDatabase database = null;
		try
		{
			Context ctx = SFLUtils.GetContext();
			dbHelper = new SFLDatabaseHelper(ctx, dbName);
			database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					for (int ii = 0; ii < cursor.getColumnCount(); ++ii) {
						// Every column is read as an int and followed by a space, so a two-row
						// result of (1,2) and (3,4) gives "1 2 3 4 ". Rows get no separator of
						// their own.
						sb.append(cursor.getInt(ii));
						sb.append(' ');
					}

				} while (cursor.moveToNext());
			}
		}
		catch (Throwable e)
		{
			Log.w(TAG, "GetDatabaseQueryData exception. Database=" + dbName + "\nQuery=" + query, e);
		}
		finally
		{
			try
			{
				// Only resources that were opened before a failure are closed; an error while
				// closing is logged and the text built so far is still returned.
				if (cursor != null) {
					cursor.close();
				}
				if (database != null) {
					database.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			} catch (Throwable t) {
				Log.w(TAG, "GetDatabaseQueryData exception while closing. Database=" + dbName + "\nQuery=" + query, t);
			}
		}
		return sb.toString();
	}
}
