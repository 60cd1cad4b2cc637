/*
 * Defines a SQLite table that stores a filename, a guid and a download id in each row, and
 * provides static hooks to create the table and to rebuild it when the database version changes.
 * Upgrading drops the table and then recreates it, so all stored rows are lost.
 */
package com.zenlenex.feconnect;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Firmware database table object
 */
public class NPT_FirmwareTable {
    
    // Table and column names
    public static final String TABLE_FIRMWARE = "firmware";
    /**
     * Android cursor adapters expect the key column to be named _id.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FILENAME = "filename";
    public static final String COLUMN_GUID = "guid";
    public static final String COLUMN_DOWNLOAD_ID = "downloadId";
 
    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_FIRMWARE + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_FILENAME + " text not null," + COLUMN_GUID + " text not null,"
                    + COLUMN_DOWNLOAD_ID + " integer not null);";

    /**
     * All three data columns are not null, so each insert must supply every one of them.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(NPT_FirmwareTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when the table was never created; onCreate must
        // follow, or the table would be missing.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_FIRMWARE);
        onCreate(database);
    }
}
