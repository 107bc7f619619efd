/*
 * Tests SFLDatabaseQuery against a real SQLite file in the app's database folder, covering
 * queries, failure handling and deletion.
 */
package com.cyreno.sflnativeandroidutils;

import static org.junit.Assert.*;
import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SFLDatabaseQueryTest {
	@Test
	public void queryIntsBadQueriesAndDelete() {
		Activity game = Robolectric.buildActivity(SFLLaunchActivity.class).setup().get();
		SQLiteDatabase db = game.openOrCreateDatabase("stats.db", 0, null);
		db.execSQL("create table games (won int, moves int)");
		db.execSQL("insert into games values (?, ?), (?, ?)", new Object[] {1, 2, 3, 4});
		db.close();
		// Every cell is joined row by row with a trailing space, so two rows of two ints give 1 2
		// 3 4 followed by a space.
		assertEquals("1 2 3 4 ", SFLDatabaseQuery.GetDatabaseQueryData("stats.db", "select won, moves from games"));
		assertEquals("", SFLDatabaseQuery.GetDatabaseQueryData("stats.db", "select nothing from games"));
		assertEquals("", SFLDatabaseQuery.GetDatabaseQueryData("none.db", "select 1"));
		// A query on a missing database must not create the file.
		assertFalse(game.getDatabasePath("none.db").exists());
		// The bad column and the missing database each log once under the class's tag.
		assertEquals(2, ShadowLog.getLogsForTag(SFLDatabaseQuery.TAG).size());
		SFLDatabaseQuery.DeleteDatabase("stats.db");
		assertFalse(game.getDatabasePath("stats.db").exists());
	}
}
