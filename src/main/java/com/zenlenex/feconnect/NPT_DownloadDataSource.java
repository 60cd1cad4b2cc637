package com.zenlenex.feconnect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * NPT_DownloadDataSource.java
 * Class must be instantiated with _context
 * createDownload should be used to add a new download to the downloads table
 * deleteDownload should be used to remove a download from the downloads table
 * getDownload should be used with an id to use to find a download
 * getDownloadsForDevice should be used to list all downloads for a device
 * getAllDownloads should be used to retrieve all downloads
 */

public class NPT_DownloadDataSource {

    // Database fields
    private SQLiteDatabase database;
    private NPT_DatabaseHelper dbHelper;
    /**
     * The order of these columns fixes the indexes read in cursorToDownload.
     */
    private String[] allColumns = { NPT_DownloadTable.COLUMN_ID,
            NPT_DownloadTable.COLUMN_PUBLISH_DATE, NPT_DownloadTable.COLUMN_VERSION,
            NPT_DownloadTable.COLUMN_DEVICE_ID};

    /**
     * Creates the database helper for the given context
     * @param _context
     */
    public NPT_DownloadDataSource(Context _context) {
        // The database is only opened by open, which must come before any query or insert.
        dbHelper = new NPT_DatabaseHelper(_context);
    }

    /**
     * Opens the database
     * @throws SQLException
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the database
     * @throws SQLException
     */
    public void close() throws SQLException {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Creates a new download in its database table with the provided information and returns the download created
     * @param _publishDate
     * @param _version
     * @param _deviceId
     * @return newDownload
     */
    public NPT_Download createDownload(String _publishDate, String _version, String _deviceId) {
        long insertId;
        ContentValues values;

        values = new ContentValues();
        values.put(NPT_DownloadTable.COLUMN_PUBLISH_DATE, _publishDate);
        values.put(NPT_DownloadTable.COLUMN_VERSION, _version);
        values.put(NPT_DownloadTable.COLUMN_DEVICE_ID, _deviceId);

        // insert returns -1 on failure, such as a null value for a not null column, and the query
        // below then finds no row.
        insertId = database.insert(NPT_DownloadTable.TABLE_DOWNLOADS, null,
                values);

        Cursor cursor = database.query(NPT_DownloadTable.TABLE_DOWNLOADS,
                allColumns, NPT_DownloadTable.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        // An empty cursor here, after a failed insert, leaves cursorToDownload reading from no
        // row.
        cursor.moveToFirst();
        NPT_Download newDownload = cursorToDownload(cursor);
        cursor.close();
        return newDownload;
    }

    /**
     * Removes the specified download from its database table
     * @param download
     */
    public void deleteDownload(NPT_Download download) {
        long id;
        // The row is matched only by its local _id, so the download must have been read from this
        // table.
        id = download.getId();

        database.delete(NPT_DownloadTable.TABLE_DOWNLOADS, NPT_DownloadTable.COLUMN_ID
                + " = " + id, null);
    }

    /**
     * Returns the download with the specified id (List)
     * @param _id
     * @return downloadList
     */
    public List<NPT_Download> getDownload(long _id) {
        List<NPT_Download> comments = new ArrayList<>();

        // _id is the primary key, so the list holds at most one download; it is empty when no row
        // has this id.
        Cursor cursor = database.query(NPT_DownloadTable.TABLE_DOWNLOADS,
                allColumns, NPT_DownloadTable.COLUMN_ID + " = " + _id, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NPT_Download comment = cursorToDownload(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return comments;
    }

    /**
     * Returns all of the downloads for the specified _deviceId (List)
     * @param _deviceId
     * @return downloadsList
     */
    public List<NPT_Download> getDownloadsForDevice(String _deviceId) {
        List<NPT_Download> comments = new ArrayList<>();

        // The version column is text, so DESC sorts by character order: for example "9" comes
        // before "10".
        Cursor cursor = database.query(NPT_DownloadTable.TABLE_DOWNLOADS,
                allColumns, NPT_DownloadTable.COLUMN_DEVICE_ID + " = ?", new String[]{String.valueOf(_deviceId)}, null, null, NPT_DownloadTable.COLUMN_VERSION + " DESC");

        // With no downloads for the device the loop does not run and the list is empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NPT_Download comment = cursorToDownload(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return comments;
    }

    /**
     * Returns all of the downloads in the database (List)
     * @return downloadsList
     */
    public List<NPT_Download> getAllDownloads() {
        List<NPT_Download> comments = new ArrayList<>();

        Cursor cursor = database.query(NPT_DownloadTable.TABLE_DOWNLOADS,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NPT_Download comment = cursorToDownload(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return comments;
    }

    /**
     * Returns a download using the data from the provided cursor
     * @param cursor
     * @return download
     */
    private NPT_Download cursorToDownload(Cursor cursor) {
        NPT_Download download = new NPT_Download();
        // The indexes follow allColumns: 0 _id, 1 publishDate, 2 version, 3 deviceId.
        download.setId(cursor.getLong(0));
        download.setPublishDate(cursor.getString(1));
        download.setVersion(cursor.getString(2));
        download.setDeviceId(cursor.getString(3));
        return download;
    }

}
