/*
 * Writes save files into the activity's private files and checks what SolitaireNativeDataLoader
 * makes of them. The scores file becomes encoded JSON with defaults filled in. The daily-challenge
 * JSON comes from one of several files, chosen by a stored index with fallbacks. Corrupt or
 * missing files give null.
 */
package com.cyreno.solitairenativeandroidutils;

import static com.cyreno.solitairenativeandroidutils.SolitaireNativeDataLoader.*;
import static org.junit.Assert.*;
import android.content.Context;
import com.cyreno.sflnativeandroidutils.*;
import com.cyreno.solitaire.DailyChallengeArchive;
import com.cyreno.solitaire.DailyChallengeArchive.*;
import com.cyreno.solitaire.WinDealScore;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SolitaireNativeDataLoaderTest {
	private final Context game = Robolectric.buildActivity(SFLLaunchActivity.class).setup().get();

	/**
	 * Mode 0 replaces any existing file, so each save in a test overwrites the last one.
	 */
	private void save(String file, Object... values) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(game.openFileOutput(file, 0))) {
			DailyChallengeArchive.write(out, values);
		}
	}

	/**
	 * Writes bytes that are not an object stream, so reading fails at the stream header.
	 */
	private void corrupt(String file) throws IOException {
		try (OutputStream out = game.openFileOutput(file, 0)) {
			out.write("not a save".getBytes());
		}
	}

	private static ArrayList<Object> list(Object... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	/**
	 * The loader's answer is encoded with SFLUtils; decoding it here lets the tests compare plain
	 * JSON, and null passes through unchanged.
	 */
	private static String scores() {
		String data = GetWinningDealScoresData();
		return data == null ? null : SFLUtils.DecodeStringFromUnity(data);
	}

	@Test
	public void scoresBecomeBase64JsonWithDefaults() throws IOException {
		WinDealScore ann = new WinDealScore("ann", 900, 120, 300), bob = new WinDealScore("bob", 800, 95, 280);
		String a = "[\"ann\",\"900\",\"120\",\"300\"]", b = "[\"bob\",\"800\",\"95\",\"280\"]";
		// File order: best scores, first plays, fewest moves, current score, then the
		// current-score-first-play flag.
		save("scores.dat", list(ann, bob), list(bob), list(ann), bob, true);
		assertEquals("{\"bestScores\":[" + a + "," + b + "],\"firstPlays\":[" + b + "],\"fewestMoves\":[" + a
				+ "],\"currentScore\":" + b + ",\"currentScoreFirstPlay\":true}", scores());
		// With only the best-score list saved, firstPlays is empty and fewestMoves is rebuilt from
		// best scores by moves, 95 before 120. currentScore is left out and the flag defaults to
		// false.
		save("scores.dat", list(ann, bob));
		assertEquals("{\"bestScores\":[" + a + "," + b + "],\"firstPlays\":[],\"fewestMoves\":[" + b + "," + a
				+ "],\"currentScoreFirstPlay\":false}", scores());
		corrupt("scores.dat");
		assertNull(scores());
		game.deleteFile("scores.dat");
		assertNull(scores());
	}

	@Test
	public void dailyFromIndexedFileThenOtherThenOldest() throws IOException {
		DailyDate date = new DailyDate(5, 0, 2021);
		String[] files = {"daily2.dat", "dailyB2.dat", "daily.dat"};
		for (int i = 0; i < 3; i++) {
			// Every file holds the same archives, but its current streak is its own index i, so
			// the streak in the JSON shows which file was read: daily2 gives 0, dailyB2 1, daily
			// 2.
			save(files[i], list(new DayArchive(date, true, false, 900, 300, 120, 1, 2)), list(new MonthArchive(0, 2021, 20, 18)), date, i, 9);
		}
		// Dates come out as year, month, day, the reverse of the DailyDate order.
		String json = "{\"dayArchives\":[[2021,0,5,true,false,900,300,120,1,2]],\"monthArchives\":[[2021,0,20,18]],"
				+ "\"latestDateSeen\":[2021,0,5],\"currStreak\":%d,\"longestStreak\":9}";
		// With no stored index, daily2.dat is read.
		assertEquals(String.format(json, 0), GetDailyChallengeData());
		// Index 1 and index -1 both select dailyB2.dat.
		for (int index : new int[] {1, -1}) {
			game.getSharedPreferences("MWSolitaire", 0).edit().putInt("dailyChallengeFileIndex", index).commit();
			assertEquals(String.format(json, 1), GetDailyChallengeData());
		}
		corrupt("dailyB2.dat");
		// With dailyB2 corrupt, the loader falls back to daily2 even though the index still points
		// at dailyB2.
		assertEquals(String.format(json, 0), GetDailyChallengeData());
		game.deleteFile("daily2.dat");
		// With daily2 gone, daily.dat is the last choice; once it is corrupt too, the result is
		// null.
		assertEquals(String.format(json, 2), GetDailyChallengeData());
		corrupt("daily.dat");
		assertNull(GetDailyChallengeData());

		// Leading zeros are dropped from each number and anything after three fields is cut; a
		// two-field string stays two fields.
		assertEquals("3 7 2021", SanitizeDailyDateString("03 07 2021 x"));
		assertEquals("3 7", SanitizeDailyDateString("3 7"));
	}
}
