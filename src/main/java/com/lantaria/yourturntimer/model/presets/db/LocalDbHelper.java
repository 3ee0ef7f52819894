/*
 * Stores timer presets in a single SQLite table and turns rows into TimersPreset objects. All
 * reads go through one private query that builds presets in ascending date order, with an optional
 * id filter for single lookups. Writes build ContentValues from a preset's fields, and the id is
 * used only to match rows, never written. The table is created in onCreate, and a downgrade drops
 * and recreates it, discarding stored presets.
 */
package com.lantaria.yourturntimer.model.presets.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lantaria.yourturntimer.model.presets.TimersPreset;
import com.lantaria.yourturntimer.model.presets.db.LocalDbContract.Presets;

import java.util.ArrayList;
import java.util.List;

public class LocalDbHelper extends SQLiteOpenHelper {

    private static LocalDbHelper sInstance;
    /**
     * Creating the helper does not open the file; it is opened on the first getWritableDatabase
     * call.
     */
    public static LocalDbHelper getInstance(Context context) {
        if(sInstance==null) {
            sInstance = new LocalDbHelper(context);
        }
        return sInstance;
    }

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "LocalDb.db";

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String REAL_TYPE = " REAL";
    private static final String COMMA_SEP = ",";

    /**
     * Produces CREATE TABLE timers_presets (_id INTEGER PRIMARY KEY,name TEXT,description
     * TEXT,config TEXT,date INTEGER ); an INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts
     * without _id get a new id automatically.
     */
    private static final String SQL_CREATE_PRESETS =
            "CREATE TABLE " + Presets.TABLE_NAME + " (" +
                    Presets._ID + " INTEGER PRIMARY KEY,"
                    + Presets._NAME + TEXT_TYPE + COMMA_SEP
                    + Presets._DESCRIPTION + TEXT_TYPE + COMMA_SEP
                    + Presets._CONFIG + TEXT_TYPE + COMMA_SEP
                    + Presets._DATE + INT_TYPE + " )";

    private static final String SQL_DELETE_PRESETS =
            "DROP TABLE IF EXISTS " + Presets.TABLE_NAME;

    private LocalDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * SQLiteOpenHelper calls this only when the database file has no schema yet.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_PRESETS);
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * Called when the file's version is higher than DATABASE_VERSION; rebuilding lets the database
     * open with an empty table instead of SQLiteOpenHelper's default exception.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        rebuild(db);
    }

    /**
     * The drop must come first because the create statement has no IF NOT EXISTS and would fail on
     * an existing table.
     */
    private void rebuild(SQLiteDatabase db) {
        db.execSQL(SQL_DELETE_PRESETS);
        onCreate(db);
    }

    public List<TimersPreset> readPresets() {
        // A null selection and null arguments return every row.
        return readPresets(null, null);
    }

    /**
     * The id is bound as an argument, and because _id is the primary key at most one row matches;
     * null is returned when none does.
     */
    public TimersPreset readPreset(long presetId) {
        List<TimersPreset> presets = readPresets(Presets._ID + " = ?",
                new String[] { String.valueOf(presetId) });
        if(!presets.isEmpty())
            return presets.get(0);
        else
            return null;
    }

    private List<TimersPreset> readPresets(String selection, String[] selectionArgs) {
        List<TimersPreset> presets = new ArrayList<>();

        String[] projection = {
                Presets._ID,
                Presets._NAME,
                Presets._DESCRIPTION,
                Presets._CONFIG,
                Presets._DATE
        };

        // Sorting by date ascending puts the oldest preset first, e.g. dates 100 and 50 come back
        // as 50 then 100.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(
                Presets.TABLE_NAME,  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                  // don't group the rows
                null,                   // don't filter by row groups
                Presets._DATE + " ASC"               // The sort order
        );

        // Indexes are looked up by name once, so the loop does not depend on the order of the
        // projection array.
        int idColIx = cursor.getColumnIndex(Presets._ID);
        int nameColIx = cursor.getColumnIndex(Presets._NAME);
        int descrColIx = cursor.getColumnIndex(Presets._DESCRIPTION);
        int configColIx = cursor.getColumnIndex(Presets._CONFIG);
        int dateColIx = cursor.getColumnIndex(Presets._DATE);

        while(cursor.moveToNext()) {
            // A null _id is mapped to -1, the same value used for presets that are not yet stored.
            TimersPreset preset = new TimersPreset(cursor.isNull(idColIx) ? -1 : cursor.getLong(idColIx),
                                                   cursor.getString(nameColIx), cursor.getString(descrColIx),
                                                   cursor.getString(configColIx), cursor.getLong(dateColIx));
            presets.add(preset);
        }

        // The cursor is closed after all rows are copied, and the returned list does not depend on
        // it.
        cursor.close();

        return presets;
    }

    public void addPreset(TimersPreset preset) {
        ContentValues values = new ContentValues();

        values.put(Presets._NAME, preset.getName());
        values.put(Presets._DESCRIPTION, preset.getDescription());
        values.put(Presets._CONFIG, preset.getConfig());
        values.put(Presets._DATE, preset.getDate());

        SQLiteDatabase db = getWritableDatabase();
        // The preset's id is not put into the values, so SQLite assigns a fresh one; the row id
        // returned by insert is not used.
        db.insert(Presets.TABLE_NAME, null, values);
    }

    public void updatePreset(TimersPreset preset) {
        ContentValues values = new ContentValues();

        values.put(Presets._NAME, preset.getName());
        values.put(Presets._DESCRIPTION, preset.getDescription());
        values.put(Presets._CONFIG, preset.getConfig());
        values.put(Presets._DATE, preset.getDate());

        // Rows are matched on id only; an id with no row updates nothing and raises no error.
        String selection = Presets._ID + " = ?";
        String[] selectionArgs = {String.valueOf(preset.getId())};

        SQLiteDatabase db = getWritableDatabase();
        db.update(
                Presets.TABLE_NAME,
                values,
                selection,
                selectionArgs);
    }

    public void deletePreset(long presetId) {
        String whereClause = Presets._ID + "=?";
        String[] whereArgs = new String[] { Long.toString(presetId) };

        SQLiteDatabase db = getWritableDatabase();
        // Deleting an id that has no row removes nothing.
        db.delete(Presets.TABLE_NAME, whereClause, whereArgs);
    }
}
