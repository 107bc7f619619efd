/*
 * An SQLite helper over a single slots table, reached through one process-wide instance; every
 * query filters by profile, so one profile's records are never read or removed for another. Each
 * record carries its location ordinal, the server version it was based on, the uuid of the request
 * that wrote it, and a creation time that removePendingBefore uses to prune LOCAL records. Reads
 * return the newest matching row by rowid, so when a location holds several records the latest
 * insert wins.
 */
package com.netflix.nfgsdk.internal.cloudsave.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cloud-save slot store: slot records per profile, LOCAL for this device's writes (pending, or
 * refused in a conflict) and REMOTE for the slot as the server last answered it.
 */
public final class DatabaseManager extends SQLiteOpenHelper {
    private static final String SLOTS = "slots";
    /**
     * A shared column list; created is appended separately in onCreate and set only by insert,
     * which is why row() leaves it out.
     */
    private static final String COLUMNS = "profile TEXT NOT NULL, slot TEXT NOT NULL, data TEXT, location INTEGER NOT NULL, version TEXT, uuid TEXT";

    /**
     * Guarded by the class lock in get.
     */
    private static DatabaseManager instance;

    /** One store per process, so that every handler writes through the same connection. */
    public static synchronized DatabaseManager get(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold an activity.
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseManager(Context context) {
        super(context, "nf_cloudsave.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // created holds System.currentTimeMillis at insert time.
        db.execSQL("CREATE TABLE " + SLOTS + " (" + COLUMNS + ", created INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ContentValues row(Slot slot) {
        ContentValues values = new ContentValues();
        values.put("profile", slot.profileGuid);
        values.put("slot", slot.slotId);
        values.put("data", slot.data);
        values.put("location", slot.location);
        values.put("version", slot.version);
        values.put("uuid", slot.uuid);
        return values;
    }

    private static Slot slot(Cursor c) {
        // The column indexes follow the projection order in first: profile, slot, data, location,
        // version, uuid.
        return new Slot(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4), c.getString(5));
    }

    private Slot first(String table, String where, String... args) {
        // Descending rowid with limit 1 returns the most recently inserted match;
        // try-with-resources closes the cursor on every path.
        try (Cursor c = getReadableDatabase().query(table, new String[] {"profile", "slot", "data", "location", "version", "uuid"},
                where, args, null, null, "rowid DESC", "1")) {
            // No matching row gives null.
            return c.moveToFirst() ? slot(c) : null;
        }
    }

    /** Inserts a slot record. */
    public void insert(Slot slot) {
        ContentValues values = row(slot);
        // The creation time is set only here, which lets removePendingBefore age records.
        values.put("created", System.currentTimeMillis());
        getWritableDatabase().insert(SLOTS, null, values);
    }

    /** The record written by the request uuid for that slot, or null. */
    public Slot findByUuid(String profileGuid, String slotId, String uuid) {
        return first(SLOTS, "profile = ? AND slot = ? AND uuid = ?", profileGuid, slotId, uuid);
    }

    /** The version of the slot's record at a location, or null. */
    public String getVersion(String profileGuid, String slotId, int location) {
        // The location is bound in string form, "0" for LOCAL and "1" for REMOTE, and SQLite's
        // INTEGER column affinity compares it as a number.
        Slot slot = first(SLOTS, "profile = ? AND slot = ? AND location = ?", profileGuid, slotId, String.valueOf(location));
        return slot == null ? null : slot.version;
    }

    /** Removes the record written by the request uuid. */
    public void deleteByUuid(String profileGuid, String slotId, String uuid) {
        // Matching on uuid removes only this request's record and leaves other writes to the slot.
        getWritableDatabase().delete(SLOTS, "profile = ? AND slot = ? AND uuid = ?", new String[] {profileGuid, slotId, uuid});
    }

    /** Removes every record of the slot. */
    public void deleteSlot(String profileGuid, String slotId) {
        // Records at both locations and with every uuid are removed.
        getWritableDatabase().delete(SLOTS, "profile = ? AND slot = ?", new String[] {profileGuid, slotId});
    }

    /** Removes the slot's records at a location. */
    public void deleteAtLocation(String profileGuid, String slotId, int location) {
        getWritableDatabase().delete(SLOTS, "profile = ? AND slot = ? AND location = ?",
                new String[] {profileGuid, slotId, String.valueOf(location)});
    }

    /** Stores one side of a slot in conflict as the slot's record at that side's location. */
    public void storeConflictSide(Slot side) {
        // A plain insert: an older record at the same location stays, but reads return the newest
        // one.
        insert(side);
    }

    /** Both sides of the slot's conflict. */
    public ConflictData conflict(String profileGuid, String slotId) {
        // Two separate newest-row reads, one per location, and either may be null.
        return new ConflictData(slotId,
                first(SLOTS, "profile = ? AND slot = ? AND location = ?", profileGuid, slotId, String.valueOf(SlotLocation.LOCAL.ordinal())),
                first(SLOTS, "profile = ? AND slot = ? AND location = ?", profileGuid, slotId, String.valueOf(SlotLocation.REMOTE.ordinal())));
    }

    /** Removes the profile's LOCAL records written before the given time, whose answer never came. */
    public void removePendingBefore(String profileGuid, long time) {
        // created < time is strict, so a record created exactly at the cutoff stays; this query
        // touches only LOCAL records, never REMOTE.
        getWritableDatabase().delete(SLOTS, "profile = ? AND location = ? AND created < ?",
                new String[] {profileGuid, String.valueOf(SlotLocation.LOCAL.ordinal()), String.valueOf(time)});
    }
}
