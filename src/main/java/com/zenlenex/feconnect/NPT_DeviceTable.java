/*
 * Defines the devices table's name, its column names and the SQL that creates it. onCreate runs
 * that statement, and onUpgrade logs a warning, drops the table and rebuilds it empty, so any
 * change of version discards every stored device. NPT_DeviceDataSource reads rows by position in
 * the order of its own column list, so a column added here must be added there too.
 */
package com.zenlenex.feconnect;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * NPT_DeviceTable.java
 * Class handles SQL create and upgrade statements for table
 */

public class NPT_DeviceTable {

    /**
     * NPT_Device Table Columns
     */
    public static final String TABLE_DEVICES = "devices";
    /**
     * SQLite assigns this autoincrement key on insert, and the data source reads the new row back
     * by that value.
     */
    public static final String COLUMN_ID  = "_id";
    /**
     * Every column besides _id is created text not null, so inserting a row with any of these
     * values null fails.
     */
    public static final String COLUMN_TYPE  = "type";
    public static final String COLUMN_SUBTYPE  = "subtype";
    public static final String COLUMN_MODEL  = "model";
    public static final String COLUMN_HARDWARE_REVISION  = "hardwareRevision";
    public static final String COLUMN_IMAGE_URL  = "imageUrl";
    public static final String COLUMN_DEVICE_ID  = "deviceId";

    /**
     * NPT_Device Table Database Creation SQL statement
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_DEVICES + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_TYPE
            + " text not null, " + COLUMN_SUBTYPE
            + " text not null,"  + COLUMN_MODEL
            + " text not null,"  + COLUMN_HARDWARE_REVISION
            + " text not null,"  + COLUMN_IMAGE_URL
            + " text not null,"  + COLUMN_DEVICE_ID
            + " text not null" + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(NPT_DeviceTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // IF EXISTS lets the upgrade run even when the table was never created.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICES);
        onCreate(database);
    }
}
