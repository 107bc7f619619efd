/*
 * Writes daily-challenge save records in the serialized form the loader tests read. Each class has
 * serialVersionUID 1 and a private writeObject that passes its values to write and writes no
 * default field data. The order of the values given to a constructor is therefore the exact byte
 * layout of the record.
 */
package com.cyreno.solitaire;

import java.io.*;

/** Daily-challenge records as the old game saved them: suid 1, values by writeObject alone. */
public class DailyChallengeArchive {
	/** Writes ints, booleans and strings as data, anything else as an object. */
	public static void write(ObjectOutputStream out, Object... values) throws IOException {
		// Boxed Integer, Boolean and String values go out as raw primitives through writeInt,
		// writeBoolean and writeUTF, not as objects. Lists, nested archive objects and null go
		// through writeObject.
		for (Object value : values) {
			if (value instanceof Integer) out.writeInt((Integer) value);
			else if (value instanceof Boolean) out.writeBoolean((Boolean) value);
			else if (value instanceof String) out.writeUTF((String) value);
			else out.writeObject(value);
		}
	}

	/** day, month (0-based), year */
	public static class DailyDate implements Serializable {
		static final long serialVersionUID = 1L;
		/**
		 * The values in write order; writeObject never calls defaultWriteObject, so this array
		 * itself is never stored as a field.
		 */
		private final Object[] v;
		public DailyDate(Object... v) { this.v = v; }
		/**
		 * DailyDate(5, 0, 2021) writes three ints in that order: day, zero-based month, year.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException { write(out, v); }
	}

	/** date, won, won on its day, score, time, moves, 2 game types */
	public static class DayArchive implements Serializable {
		static final long serialVersionUID = 1L;
		private final Object[] v;
		public DayArchive(Object... v) { this.v = v; }
		/**
		 * Nested DailyDate values inside go out through writeObject and so carry their own class
		 * description.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException { write(out, v); }
	}

	/** month, year, days completed, of them on the day */
	public static class MonthArchive implements Serializable {
		static final long serialVersionUID = 1L;
		private final Object[] v;
		public MonthArchive(Object... v) { this.v = v; }
		private void writeObject(ObjectOutputStream out) throws IOException { write(out, v); }
	}
}
