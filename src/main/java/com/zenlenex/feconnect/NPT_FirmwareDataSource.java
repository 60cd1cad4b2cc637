package com.zenlenex.feconnect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * NPT_FirmwareDataSource.java
 * Class must be instantiated with _context
 * createFirmware should be used to add a new firmware to the firmware table
 * deleteFirmware should be used to remove a firmware from the firmware table
 * getFirmwareForDownload should be used to list firmware given a download ID
 * getAllFirmware should be used to retrieve all firmware
 */

public class NPT_FirmwareDataSource {

    // Database fields
    private SQLiteDatabase database;
    private NPT_DatabaseHelper dbHelper;
    /**
     * The order of these columns fixes the indexes read in cursorToFirmware.
     */
    private String[] allColumns = {
            "_id",
            "filename",
            "guid",
            "downloadId"
    };

    /**
     * The database is only opened by open, which must come before any query or insert.
     */
    public NPT_FirmwareDataSource(Context _context) {
        dbHelper = new NPT_DatabaseHelper(_context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() throws SQLException {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Creates a new firmware in its database table with the provided information and returns the firmware created
     *
     * @param _filename
     * @param _guid
     * @param _downloadId
     * @return newFirmware
     */
    public NPT_Firmware createFirmware(String _filename, String _guid, long _downloadId) {
        long insertId;
        ContentValues values;

        values = new ContentValues();
        values.put("filename", _filename);
        values.put("guid", _guid);
        values.put("downloadId", _downloadId);

        // insert returns -1 on failure, and the query below then finds no row.
        insertId = database.insert("firmware", null,
                values);

        Cursor cursor = database.query("firmware",
                allColumns, "_id = " + insertId, null,
                null, null, null);
        // An empty cursor here, after a failed insert, leaves cursorToFirmware reading from no
        // row.
        cursor.moveToFirst();
        NPT_Firmware newFirmware = cursorToFirmware(cursor);
        cursor.close();
        return newFirmware;
    }

    /**
     * Removes the specified firmware from its database table
     *
     * @param firmware
     */
    public void deleteFirmware(NPT_Firmware firmware) {
        long id;
        // The row is matched only by its local _id.
        id = firmware.getId();

        database.delete("firmware", "_id = " + id, null);
    }

    /**
     * Returns the firmware with the specified downloadId (List)
     *
     * @param _downloadId
     * @return firmwareList
     */
    public List<NPT_Firmware> getFirmwareForDownload(long _downloadId) {
        List<NPT_Firmware> comments = new ArrayList<>();

        // The id is a long and can hold no quote, so it is compared as a quoted literal; SQLite
        // can still match the stored number by type conversion.
        Cursor cursor = database.query("firmware", allColumns,
                "downloadId = '" + _downloadId + "'",
                null, null, null, null);

        // With no firmware for the download the loop does not run and the list is empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NPT_Firmware comment = cursorToFirmware(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return comments;
    }

    /**
     * Returns all of the firmware in the database (List)
     *
     * @return firmwareList
     */
    public List<NPT_Firmware> getAllFirmware() {
        List<NPT_Firmware> comments = new ArrayList<>();

        Cursor cursor = database.query("firmware",
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NPT_Firmware comment = cursorToFirmware(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return comments;
    }

    /**
     * Returns a firmware using the data from the provided cursor
     *
     * @param cursor
     * @return firmware
     */
    private NPT_Firmware cursorToFirmware(Cursor cursor) {
        NPT_Firmware firmware = new NPT_Firmware();
        // The indexes follow allColumns: 0 _id, 1 filename, 2 guid, 3 downloadId.
        firmware.setId(cursor.getLong(0));
        firmware.setFilename(cursor.getString(1));
        firmware.setGuid(cursor.getString(2));
        firmware.setDownloadId(cursor.getLong(3));
        return firmware;
    }

}
