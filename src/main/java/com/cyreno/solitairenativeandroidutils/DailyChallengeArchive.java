/*
 * Defines three serializable records for daily-challenge data: a date, one day's result and one
 * month's tally, rebuilt here only from a stream. Each record's readObject pulls its primitive
 * fields in a fixed order, and a day record first reads its nested date object, so the field order
 * must match the stream exactly.
 */
package com.cyreno.solitairenativeandroidutils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class DailyChallengeArchive
{
	class DailyDate implements Serializable
	{
		public static final long serialVersionUID = 1L;
		public int day;
		public int month;
		public int year;

		/**
		 * Reads day, month and year as three ints in that order; a stream with another order would
		 * swap the values silently.
		 */
		private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
    	{
			day = ois.readInt();
			month = ois.readInt();
			year = ois.readInt();
    	}

    	private void writeObject(ObjectOutputStream oos) throws IOException
        {
        }
    	
    	@Override
    	public String toString()
    	{
    		// Prints month plus one and year minus 2000, so month 0, day 5, year 2021 gives
    		// 1/5/21.
    		return String.format("%d/%d/%d", month + 1, day, year - 2000);
    	}
	}
	
	class DayArchive implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public DailyDate date;
		public boolean won;
		public boolean wonOnFirstDayAvailable;
		public int score;
		public int time;
		public int moves;
		public int[] playedGameType;

		private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
    	{
    		date = (DailyDate)ois.readObject();
    		won = ois.readBoolean();
    		wonOnFirstDayAvailable = ois.readBoolean();
    		score = ois.readInt();
    		time = ois.readInt();
    		moves = ois.readInt();
    		// Exactly two game-type slots are allocated and two ints are read into them.
    		playedGameType = new int[2];
    		for (int idx = 0; idx < playedGameType.length; idx++)
    			playedGameType[idx] = ois.readInt();
    	}

    	private void writeObject(ObjectOutputStream oos) throws IOException
        {
        }
	}

	class MonthArchive implements Serializable
	{
		public static final long serialVersionUID = 1L;
		public int month;
		public int year;
		public int daysCompleted;
		public int daysCompletedSameDay;

		private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
    	{
    		month = ois.readInt();
    		year = ois.readInt();
    		daysCompleted = ois.readInt();
    		daysCompletedSameDay = ois.readInt();	
    	}

    	private void writeObject(ObjectOutputStream oos) throws IOException
        {
        }
	}
}
