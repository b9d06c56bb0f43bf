/*
 * Reads and writes SongEntity rows in the AppDatabaseHelper.tableSong table, mapping the same
 * eleven columns in both directions. Each method gets the DatabaseManager singleton for the
 * helper, opens a database and, once it is open, closes it through the manager in a finally block.
 * Exceptions in the work itself are printed and swallowed: a query that fails returns the rows
 * read before the error, and a failed insert or delete returns normally.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.erge.domain.SongEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Row access for the SongEntity table; each method pairs one open with one close on the shared
 * DatabaseManager.
 */
public class SongDao {
    /**
     * The helper comes from AppDatabaseHelper.getInstance, so every SongDao shares it.
     */
    private AppDatabaseHelper dbHelper = null;

    public SongDao(Context context) {
        this.dbHelper = AppDatabaseHelper.getInstance(context);
    }

    /**
     * conditions is a raw condition appended after "where"; an empty string returns every row.
     * Rows come back in the order they were stored.
     */
    public List<SongEntity> querySongs(String conditions) {
        DatabaseManager manager = DatabaseManager.getInstance(this.dbHelper);
        List<SongEntity> songs = new ArrayList<SongEntity>();
        SQLiteDatabase db = manager.openReadableDatabase();
        // conditions must not be null, since equals is called on it. "states = 1" gives "select *
        // from " + the table + " where states = 1 order by _id". The text is put into the SQL
        // unchanged, so any quoting is up to the caller.
        String sql = "select * from " + AppDatabaseHelper.tableSong + (conditions.equals("") ? "" : " where " + conditions) + " order by _id";
        Cursor cursor = null;
        try {
            // If rawQuery throws, cursor stays null and the list comes back empty.
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                SongEntity song = new SongEntity();
                // Column indexes are looked up by name for every row, so the order of the table's
                // columns does not matter.
                song.setStates(cursor.getInt(cursor.getColumnIndex("states")));
                song.setCatName(cursor.getString(cursor.getColumnIndex("catName")));
                song.setConid(cursor.getInt(cursor.getColumnIndex("conid")));
                song.setCatid(cursor.getInt(cursor.getColumnIndex("catid")));
                song.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                song.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
                song.setPic_s(cursor.getString(cursor.getColumnIndex("pic_s")));
                song.setPic_b(cursor.getString(cursor.getColumnIndex("pic_b")));
                song.setPlayurl(cursor.getString(cursor.getColumnIndex("playurl")));
                song.setPlayurl_h(cursor.getString(cursor.getColumnIndex("playurl_h")));
                song.setStar(cursor.getString(cursor.getColumnIndex("star")));
                songs.add(song);
            }
        } catch (Exception e) {
            // An error partway through ends the loop; songs already added are still returned.
            e.printStackTrace();
        } finally {
            // The cursor is null when rawQuery failed, hence the check.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The manager's close pairs with the open above it, so each query gives back the one
            // open it made.
            if (db != null) {
                manager.close();
            }
        }
        return songs;
    }

    /**
     * All rows are inserted in one transaction; a null or empty list writes nothing.
     */
    public void insertSongs(List<SongEntity> songs) {
        DatabaseManager manager = DatabaseManager.getInstance(this.dbHelper);
        SQLiteDatabase db = manager.openWritableDatabase();
        try {
            // A null or empty list skips the transaction but still opens and closes the database.
            if (songs != null && !songs.isEmpty()) {
                // One transaction for the whole batch, so either every row that inserted is kept
                // or none are.
                db.beginTransaction();
                try {
                    for (SongEntity song : songs) {
                        ContentValues values = new ContentValues();
                        values.put("states", song.getStates());
                        values.put("catName", song.getCatName());
                        values.put("conid", song.getConid());
                        values.put("catid", song.getCatid());
                        values.put("title", song.getTitle());
                        values.put("intro", song.getIntro());
                        values.put("pic_s", song.getPic_s());
                        values.put("pic_b", song.getPic_b());
                        values.put("playurl", song.getPlayurl());
                        values.put("playurl_h", song.getPlayurl_h());
                        values.put("star", song.getStar());
                        // insert returns -1 on a failed row instead of throwing, so such a row
                        // does not stop the loop or the commit.
                        db.insert(AppDatabaseHelper.tableSong, null, values);
                    }
                    // Reached only if no insert threw. endTransaction then commits; otherwise it
                    // rolls the batch back.
                    db.setTransactionSuccessful();
                } finally {
                    // In a finally block so the transaction is ended even when an insert throws.
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                manager.close();
            }
        }
    }

    public void deleteSongsByState(int states) {
        // The state is bound through the ? placeholder as a string argument rather than written
        // into the SQL.
        delete("states = ?", new String[]{String.valueOf(states)});
    }

    public void clearSongs() {
        // A null where clause deletes every row in the table.
        delete(null, null);
    }

    /**
     * Shared by both deletes: one writable open, one delete, and one paired close.
     */
    private void delete(String where, String[] args) {
        DatabaseManager manager = DatabaseManager.getInstance(this.dbHelper);
        SQLiteDatabase db = manager.openWritableDatabase();
        try {
            db.delete(AppDatabaseHelper.tableSong, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                manager.close();
            }
        }
    }
}
