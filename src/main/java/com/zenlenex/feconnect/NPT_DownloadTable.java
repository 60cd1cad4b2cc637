/*
 * Defines the downloads table, its column names and the SQL that creates it. onUpgrade logs a
 * warning, drops the table and recreates it, so any change of version, in either direction,
 * discards every stored download.
 */
package com.zenlenex.feconnect;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * NPT_DownloadTable.java
 * Class handles SQL create and upgrade statements for table
 */

public class NPT_DownloadTable {

    /**
     * NPT_Download Table Columns
     */
    public static final String TABLE_DOWNLOADS = "downloads";
    public static final String COLUMN_ID  = "_id";
    public static final String COLUMN_PUBLISH_DATE  = "publishDate";
    /**
     * Stored as text, so getDownloadsForDevice's DESC ordering compares versions character by
     * character: "9" sorts above "10".
     */
    public static final String COLUMN_VERSION  = "version";
    public static final String COLUMN_DEVICE_ID  = "deviceId";

    /**
     * NPT_Download Table Database Creation SQL statement
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_DOWNLOADS + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_PUBLISH_DATE
            + " text not null, " + COLUMN_VERSION
            + " text not null,"  + COLUMN_DEVICE_ID
            + " text not null" + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(NPT_DownloadTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // The drop comes before onCreate because the create statement has no IF NOT EXISTS and
        // would fail on an existing table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADS);
        onCreate(database);
    }
}
