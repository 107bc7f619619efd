/*
 * Stores pending stats in one SQLite table keyed by request UUID. Reads work per profile, ordered
 * by creation time, with a 50-row limit when building a send batch. Every read turns cursor rows
 * back into Stat values in a fixed column order, and deletes go by UUID, so a row already taken by
 * one path counts as 0 for the next.
 */
package com.netflix.nfgsdk.internal.stats.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The queue of stats waiting to be sent, one row per stat, kept in SQLite so that it outlives the process.
 * A row's request UUID identifies it.
 */
class StatsDatabase(context: Context) : SQLiteOpenHelper(context, "nf_stats.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE stats (request_uuid TEXT PRIMARY KEY, profile_guid TEXT, name TEXT NOT NULL, " +
                "value INTEGER NOT NULL, created_at INTEGER NOT NULL)"
        )
    }

    /**
     * The schema version is 1 and the upgrade is empty, so raising the version would leave the old
     * table unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Inserts [stat]; the row id, or -1 if it failed. */
    fun insert(stat: Stat): Long {
        val row = ContentValues()
        row.put("request_uuid", stat.getRequestUuid())
        row.put("profile_guid", stat.getProfileGuid())
        row.put("name", stat.getName())
        row.put("value", stat.getValue())
        row.put("created_at", stat.createdAt)
        // A duplicate request UUID violates the primary key, and this insert then returns -1
        // instead of replacing the row.
        return writableDatabase.insert("stats", null, row)
    }

    /** Deletes [stat]'s row; the rows deleted, 0 if another path already took it. */
    fun delete(stat: Stat): Int =
        writableDatabase.delete("stats", "request_uuid = ?", arrayOf(stat.getRequestUuid()))

    /**
     * Deletes one row at a time, outside any transaction, and sums the counts, so the result can
     * be below the list size when some rows were already gone.
     */
    fun delete(stats: List<Stat>): Int = stats.sumOf { delete(it) }

    /** Drops a stat that can never be sent. */
    fun drop(stat: Stat): Int = delete(stat)

    /** The profiles that have rows. */
    fun getProfileGuids(): MutableList<String> =
        readableDatabase.rawQuery("SELECT DISTINCT profile_guid FROM stats WHERE profile_guid IS NOT NULL", null).use {
            // Rows with a null profile GUID are left out by the query, so those profiles are never
            // listed here.
            val guids = mutableListOf<String>()
            while (it.moveToNext()) guids.add(it.getString(0))
            guids
        }

    /** Every row of [profileGuid], oldest first. */
    fun getStats(profileGuid: String): List<Stat> = query(profileGuid, null)

    /** The next batch to send for [profileGuid], oldest first. */
    fun nextBatch(profileGuid: String): List<Stat> = query(profileGuid, BATCH_SIZE.toString())

    /**
     * rowid breaks ties between rows with the same created_at, which keeps insertion order stable
     * inside a batch.
     */
    private fun query(profileGuid: String, limit: String?): List<Stat> =
        readableDatabase.query(
            "stats", arrayOf("name", "value", "profile_guid", "request_uuid", "created_at"),
            "profile_guid = ?", arrayOf(profileGuid), null, null, "created_at, rowid", limit
        ).use { readStats(it) }

    private fun readStats(cursor: Cursor): List<Stat> {
        val stats = mutableListOf<Stat>()
        while (cursor.moveToNext()) {
            // The column indexes follow the projection in query: name, value, profile_guid,
            // request_uuid, created_at.
            stats.add(Stat(cursor.getString(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4)))
        }
        return stats
    }

    companion object {
        private const val BATCH_SIZE = 50
    }
}
