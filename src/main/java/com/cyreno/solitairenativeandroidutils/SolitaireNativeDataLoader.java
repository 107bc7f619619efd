/*
 * Reads Java-serialized save files from the app's private storage and turns them into JSON
 * strings: one path covers winning-deal score lists, the other daily-challenge history. Each path
 * opens the file and reads it through an ObjectInputStream subclass that maps serialized class
 * names from other packages onto the local record classes. It pulls the objects in a fixed order
 * and hands them to converters that emit positional JSON arrays. Daily-challenge files alternate
 * between two names chosen by an index in shared preferences, with an older single file as the
 * last fallback.
 */
package com.cyreno.solitairenativeandroidutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyreno.sflnativeandroidutils.SFLUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolitaireNativeDataLoader
{
	private static final String TAG = "SolNativeDataLoader";
	private static final String SCORES_SAVE_FILE_NAME = "scores.dat";
	private static final String DAILY_CHALLENGE_ARCHIVE_FILE_A = "daily2.dat";
	private static final String DAILY_CHALLENGE_ARCHIVE_FILE_B = "dailyB2.dat";
	private static final String DAILY_CHALLENGE_ARCHIVE_FILE_OLDER = "daily.dat";
	private static final String DAILY_CHALLENGE_FILE_INDEX_KEY = "dailyChallengeFileIndex";
	private static final String DEFAULT_SHARED_PREFS_NAME = "MWSolitaire";
	
	private static String ParseWinningDealScoresIntoJson(ObjectInputStream ois)  throws Exception
	{
		// This first list is required: if it cannot be read, the exception propagates and the
		// caller returns null.
		List<WinDealScore> bestScores = (List<WinDealScore>)ois.readObject();
		List<WinDealScore> firstPlays = null;
		List<WinDealScore> fewestMoves = null;
		WinDealScore currentScore = null;

		// some saved data files may not contain these anymore so just catch the exception;
		// once one entry is missing, the following ones are not read
		boolean currentScoreFirstPlay = false;
		try
		{
			firstPlays = (List<WinDealScore>)ois.readObject();
			fewestMoves = (List<WinDealScore>)ois.readObject();
			currentScore = (WinDealScore)ois.readObject();
			currentScoreFirstPlay = ois.readBoolean();
		}
		catch (Throwable t) {}
		
		// second and third score lists or the current score may not exist - that's ok
		if (firstPlays == null)
			firstPlays = new ArrayList<WinDealScore>();
		// A missing fewest-moves list is rebuilt from a copy of the best scores sorted by
		// ascending moves, so bestScores keeps its own order; moves 120, 95, 140 become 95, 120,
		// 140.
		if (fewestMoves == null)
		{
			fewestMoves = new ArrayList<WinDealScore>();
			fewestMoves.addAll(bestScores);
			Collections.sort(fewestMoves, WinDealScore.getMovesComparator());
		}
		
		return ConvertWinningDealScoresToJson(bestScores, firstPlays, fewestMoves, currentScore, currentScoreFirstPlay);
	}
	
	public static String GetWinningDealScoresData()
	{
		ObjectInputStream in = null;
		String scoresJson;
		// Try-with-resources closes the file stream, and the finally block closes the wrapping
		// object stream; a missing file, bad header or parse failure is logged and yields null.
		try (FileInputStream fis = SFLUtils.GetContext().openFileInput(SCORES_SAVE_FILE_NAME))
		{
			in = new WinningDealScoresObjectInputStream(fis);
			scoresJson = ParseWinningDealScoresIntoJson(in);
		}
		catch (Throwable e) { Log.e(TAG, "Exception while reading wining deals scores file", e); return null; }
		finally { try { if (in != null) in.close(); } catch (Throwable t) {} }
		// Encoding for the caller is applied only after a successful parse.
		return SFLUtils.EncodeStringForUnity(scoresJson);
	}
	
	private static void DeleteNativeFiles() {
        Context ctx = SFLUtils.GetContext();
        ctx.deleteFile(SCORES_SAVE_FILE_NAME);
        ctx.deleteFile(DAILY_CHALLENGE_ARCHIVE_FILE_A);
        ctx.deleteFile(DAILY_CHALLENGE_ARCHIVE_FILE_B);
        ctx.deleteFile(DAILY_CHALLENGE_ARCHIVE_FILE_OLDER);
    }
	
	/**
	 * Even indices pick file A and odd ones pick file B, so index and index + 1 always name
	 * different files; index 3 gives B, then 4 gives A.
	 */
	private static String GetDailyChallengeSaveFileName(int index) {
        return index % 2 == 0 ? DAILY_CHALLENGE_ARCHIVE_FILE_A : DAILY_CHALLENGE_ARCHIVE_FILE_B;
    }
	
	public static String GetDailyChallengeData() {
        try {
            SharedPreferences prefs = SFLUtils.GetSharedPreferences(DEFAULT_SHARED_PREFS_NAME);
            // A missing key defaults to 0, so file A is tried first.
            int fileIdx = prefs.getInt(DAILY_CHALLENGE_FILE_INDEX_KEY, 0);
            // if the current file can't be loaded, fall back to the other one, then to the oldest file format
            DailyChallengeData dcData = new DailyChallengeData();
            // All attempts fill the same holder; a failed attempt may leave some fields set, but a
            // successful load assigns all five, so the result never mixes two files.
            if (!LoadDailyChallengeSaveFile(GetDailyChallengeSaveFileName(fileIdx), dcData))
                if (!LoadDailyChallengeSaveFile(GetDailyChallengeSaveFileName(fileIdx + 1), dcData))
                    if (!LoadDailyChallengeSaveFile(DAILY_CHALLENGE_ARCHIVE_FILE_OLDER, dcData))
                        return null;
            // A null list or date from the stream makes the conversion throw, and the catch below
            // turns that into null.
            return ConvertDailyChallengeDataIntoJson(dcData);
        } catch (Throwable t) {
            Log.e(TAG, "Exception while reading data challenge file", t);
        }
        return null;
    }
	
	/**
	 * Mutable holder for the five values of one daily-challenge file, filled in stream order by
	 * LoadDailyChallengeSaveFile.
	 */
	private static class DailyChallengeData {
        List<DailyChallengeArchive.DayArchive> dayArchives;
        List<DailyChallengeArchive.MonthArchive> monthArchives;
        DailyChallengeArchive.DailyDate latestDateSeen;
        int currStreak;
        int longestStreak;
    }
	
	/**
	 * Returns true only after two lists, the latest date and two streak ints are all read, in that
	 * order. An absent file is logged at info level and any other failure at error level; both
	 * return false.
	 */
	private static boolean LoadDailyChallengeSaveFile(String filename, DailyChallengeData data) {
        ObjectInputStream in = null;
        try (FileInputStream fis = SFLUtils.GetContext().openFileInput(filename)) {
            in = new DailyChallengesObjectInputStream(fis);
            data.dayArchives = (List<DailyChallengeArchive.DayArchive>) in.readObject();
            data.monthArchives = (List<DailyChallengeArchive.MonthArchive>) in.readObject();
            data.latestDateSeen = (DailyChallengeArchive.DailyDate) in.readObject();
            data.currStreak = in.readInt();
            data.longestStreak = in.readInt();
            return true;
        } catch (FileNotFoundException fnfe) {
            Log.i(TAG, "DC save file not found: " + filename);
        } catch (Throwable t) {
            Log.e(TAG, "Exception while reading data challenge file", t);
        } finally {
            try { if (in != null) in.close(); } catch (Throwable t) {}
        }
        return false;
    }
	
	/**
	 * Splits on single spaces, parses the first three tokens as ints and reformats them with US
	 * locale digits; "07 4 2021" becomes "7 4 2021" and extra tokens are dropped. Null, short or
	 * non-numeric input is logged and returned unchanged.
	 */
	public static String SanitizeDailyDateString(String dateString) {
        try {
            String[] tokens = dateString.split(" ");
            int month = Integer.parseInt(tokens[0]);
            int day = Integer.parseInt(tokens[1]);
            int year = Integer.parseInt(tokens[2]);
            return String.format(Locale.US, "%d %d %d", month, day, year);
        } catch (Throwable t) {
            Log.e(TAG, "SanitizeDailyDateString exception, string = " + dateString + ", ", t);
        }
        return dateString;
    }

	/**
	 * The multipleMoves list is written under the fewestMoves key. currentScore is left out when
	 * null, while its first-play flag is always written; on a JSONException the keys put so far
	 * are still returned.
	 */
	private static String ConvertWinningDealScoresToJson(List<WinDealScore> bestScores,
			List<WinDealScore> firstPlays, List<WinDealScore> multipleMoves,
			WinDealScore currentScore, boolean currentScoreFirstPlay)
	{
		JSONObject root = new JSONObject();
		try
		{
			root.put("bestScores",      BuildListWinDealScoresJsonArray(bestScores));
			root.put("firstPlays",      BuildListWinDealScoresJsonArray(firstPlays));
			root.put("fewestMoves",     BuildListWinDealScoresJsonArray(multipleMoves));
			if (currentScore != null)
				root.put("currentScore", BuildWinDealScoreJsonArray(currentScore));
			root.put("currentScoreFirstPlay", currentScoreFirstPlay);
		}
		catch (JSONException e) { Log.e(TAG, "ConvertWinningDealScoresToJson exception", e); }
		return root.toString();
	}
	
	private static JSONArray BuildListWinDealScoresJsonArray(List<WinDealScore> scores)
	{
		JSONArray arr = new JSONArray();
		for (WinDealScore score : scores)
			arr.put(BuildWinDealScoreJsonArray(score));
		return arr;
	}

	/**
	 * Each score becomes four strings in fixed order: alias, score, moves and play time, so a
	 * score of 1200 is stored as "1200".
	 */
	private static JSONArray BuildWinDealScoreJsonArray(WinDealScore score)
	{
		JSONArray arr = new JSONArray();
		arr.put(score.alias);
		arr.put(Integer.toString(score.score));
		arr.put(Integer.toString(score.moves));
		arr.put(Integer.toString(score.playTime));							
		return arr;
	}
	
	/**
	 * Each day becomes ten positional values: year, month, day, both win flags, score, time, moves
	 * and the two game types. Position is the only key, so the order must not change.
	 */
	private static JSONArray BuildDayArchivesJsonArray(DailyChallengeData dailyChallengeData)
	{
		JSONArray arr = new JSONArray();
		for (DailyChallengeArchive.DayArchive da : dailyChallengeData.dayArchives)
		{
			JSONArray arr2 = new JSONArray();
			arr2.put(da.date.year);
			arr2.put(da.date.month);
			arr2.put(da.date.day);
			arr2.put(da.won);
			arr2.put(da.wonOnFirstDayAvailable);
			arr2.put(da.score);
			arr2.put(da.time);
			arr2.put(da.moves);
			arr2.put(da.playedGameType[0]);
			arr2.put(da.playedGameType[1]);
			arr.put(arr2);
		}
		return arr;
	}
	
	/**
	 * Each month becomes year, month, days completed and days completed on the same day, in that
	 * order.
	 */
	private static JSONArray BuildMonthArchivesJsonArray(DailyChallengeData dailyChallengeData)
	{
		JSONArray arr = new JSONArray();
		for (DailyChallengeArchive.MonthArchive ma : dailyChallengeData.monthArchives)
		{
			JSONArray arr2 = new JSONArray();
			arr2.put(ma.year);
			arr2.put(ma.month);
			arr2.put(ma.daysCompleted);
			arr2.put(ma.daysCompletedSameDay);
			arr.put(arr2);
		}
		return arr;
	}
	
	private static String ConvertDailyChallengeDataIntoJson(DailyChallengeData dailyChallengeData) {
        JSONObject root = new JSONObject();
        try {
        	root.put("dayArchives", BuildDayArchivesJsonArray(dailyChallengeData));
            root.put("monthArchives", BuildMonthArchivesJsonArray(dailyChallengeData));
            JSONArray arr = new JSONArray();
            // The latest date is written as year, month, day with the raw stored month, not the
            // plus-one value that DailyDate.toString prints.
            arr.put(dailyChallengeData.latestDateSeen.year);
            arr.put(dailyChallengeData.latestDateSeen.month);
            arr.put(dailyChallengeData.latestDateSeen.day);
            root.put("latestDateSeen", arr);
            root.put("currStreak", dailyChallengeData.currStreak);
            root.put("longestStreak", dailyChallengeData.longestStreak);
        } catch (JSONException e) {
            Log.e(TAG, "ConvertDailyChallengeDataIntoJson exception", e);
        }
        return root.toString();
    }
	
	private static class DailyChallengesObjectInputStream extends ObjectInputStream
	{
		/**
		 * Maps fully qualified serialized names under two other package prefixes to the same local
		 * nested classes, so files written under either name deserialize here.
		 */
		private static HashMap<String,Class<?>> classesLookup = new HashMap<String, Class<?>>();
		static {
			classesLookup.put("com.cyreno.solitaire.DailyChallengeArchive$DayArchive", DailyChallengeArchive.DayArchive.class);
			classesLookup.put("com.cyreno.solitaire.DailyChallengeArchive$MonthArchive", DailyChallengeArchive.MonthArchive.class);
			classesLookup.put("com.cyreno.solitaire.DailyChallengeArchive$DailyDate", DailyChallengeArchive.DailyDate.class);
			classesLookup.put("com.cyreno.sfl.dailychallenge.DailyChallengeArchive$DayArchive", DailyChallengeArchive.DayArchive.class);
			classesLookup.put("com.cyreno.sfl.dailychallenge.DailyChallengeArchive$MonthArchive", DailyChallengeArchive.MonthArchive.class);
			classesLookup.put("com.cyreno.sfl.dailychallenge.DailyChallengeArchive$DailyDate", DailyChallengeArchive.DailyDate.class);
		}
		
		public DailyChallengesObjectInputStream(InputStream is) throws StreamCorruptedException, IOException
		{
			super(is);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			Class<?> klass = classesLookup.get(desc.getName());
			// Names not in the map fall through to default resolution.
			return (klass == null) ? super.resolveClass(desc) : klass;
		}
		
	}
	
	private static class WinningDealScoresObjectInputStream extends ObjectInputStream
	{
		public WinningDealScoresObjectInputStream(InputStream is) throws StreamCorruptedException, IOException
		{
			super(is);
		}
		
		/**
		 * Only com.cyreno.solitaire.WinDealScore is redirected. The list classes resolve
		 * normally.
		 */
		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
		{
	    	Class<?> scoreclass = null;
	    	// Uses an exact string match; every other name goes to default resolution.
	    	if (desc.getName().equals("com.cyreno.solitaire.WinDealScore")) scoreclass = WinDealScore.class;
	    	return (scoreclass == null) ? super.resolveClass(desc) : scoreclass;
	    }
	}
}
