package com.zenlenex.feconnect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * NPT_DeviceDataSource.java
 * Class must be instantiated with a context
 * createDevice should be used to add a new device to the devices table
 * deleteDevice should be used to remove a device from the devices table
 * getDevice should be used with a DeviceId to use to find a device locally
 * getAllDevices should be used to retrieve all devices
 */

public class NPT_DeviceDataSource {

    // Database fields
    private SQLiteDatabase database;
    private NPT_DatabaseHelper dbHelper;
    /**
     * The order of these columns fixes the indexes that cursorToDevice reads, so a reordering here
     * must be mirrored there.
     */
    private String[] allColumns = {
            NPT_DeviceTable.COLUMN_ID,
            NPT_DeviceTable.COLUMN_TYPE,
            NPT_DeviceTable.COLUMN_SUBTYPE,
            NPT_DeviceTable.COLUMN_MODEL,
            NPT_DeviceTable.COLUMN_HARDWARE_REVISION,
            NPT_DeviceTable.COLUMN_IMAGE_URL,
            NPT_DeviceTable.COLUMN_DEVICE_ID
    };

    /**
     * No database is opened here; open must be called before any other method, or the database
     * field is still null.
     */
    public NPT_DeviceDataSource(Context context) {
        dbHelper = new NPT_DatabaseHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closing the helper closes the database handle that open obtained, so open must be called
     * again before further queries.
     */
    public void close() throws SQLException {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Creates a new device in its database table with the provided information and returns the device created
     */
    public NPT_Device createDevice(String type, String subtype, String model, String hardwareRevision,
                                   String imageUrl, String deviceId) {
        long insertId;
        ContentValues values;

        values = new ContentValues();
        values.put(NPT_DeviceTable.COLUMN_TYPE, type);
        values.put(NPT_DeviceTable.COLUMN_SUBTYPE, subtype);
        values.put(NPT_DeviceTable.COLUMN_MODEL, model);
        values.put(NPT_DeviceTable.COLUMN_HARDWARE_REVISION, hardwareRevision);
        values.put(NPT_DeviceTable.COLUMN_IMAGE_URL, imageUrl);
        values.put(NPT_DeviceTable.COLUMN_DEVICE_ID, deviceId);

        // insert returns -1 on failure, such as a null argument breaking a not null column; the
        // query below then matches no row.
        insertId = database.insert(NPT_DeviceTable.TABLE_DEVICES, null,
                values);

        Cursor cursor = database.query(NPT_DeviceTable.TABLE_DEVICES,
                allColumns, NPT_DeviceTable.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        // If the insert failed the cursor is empty and cursorToDevice reads from no row, so the
        // failure shows up here rather than at the insert.
        cursor.moveToFirst();
        NPT_Device newDevice = cursorToDevice(cursor);
        cursor.close();
        return newDevice;
    }

    /**
     * Removes the specified device from its database table
     */
    public void deleteDevice(NPT_Device device) {
        long id;
        // Only the local _id is used, so a device read back from this table is needed; an unsaved
        // object's id does not pick out its row.
        id = device.getId();

        database.delete(NPT_DeviceTable.TABLE_DEVICES, NPT_DeviceTable.COLUMN_ID
                + " = " + id, null);
    }

    /**
     * Returns the device with the specified deviceId (List)
     */
    public List<NPT_Device> getDevice(String _deviceId) {
        List<NPT_Device> comments = new ArrayList<>();

        // The deviceId column carries no unique constraint, so this can return several rows, or
        // none as an empty list.
        Cursor cursor = database.query(NPT_DeviceTable.TABLE_DEVICES,
                allColumns, NPT_DeviceTable.COLUMN_DEVICE_ID + " = ?",
                new String[]{String.valueOf(_deviceId)}, null, null, null);

        // On an empty cursor moveToFirst leaves it after the last row, so the loop does not run
        // and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NPT_Device comment = cursorToDevice(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return comments;
    }

    /**
     * Returns the device with the specified model and hardwareRevision (List)
     */
    public List<NPT_Device> getDevice(String model, String hardwareRevision) {
        List<NPT_Device> comments = new ArrayList<>();

        // Both model and hardwareRevision must match exactly; the bound arguments keep the values
        // out of the SQL text.
        Cursor cursor = database.query(NPT_DeviceTable.TABLE_DEVICES, allColumns,
                NPT_DeviceTable.COLUMN_MODEL + " = ? AND " +
                        NPT_DeviceTable.COLUMN_HARDWARE_REVISION + " = ?",
                new String[]{String.valueOf(model), String.valueOf(hardwareRevision)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NPT_Device comment = cursorToDevice(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return comments;
    }

    /**
     * Returns all of the devices in the database (List)
     */
    public List<NPT_Device> getAllDevices() {
        List<NPT_Device> comments = new ArrayList<>();

        Cursor cursor = database.query(NPT_DeviceTable.TABLE_DEVICES,
                allColumns, null, null, null, null, null);

        // An empty table gives an empty list, not null.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NPT_Device comment = cursorToDevice(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return comments;
    }

    /**
     * Returns a device from the provided cursor
     */
    private NPT_Device cursorToDevice(Cursor cursor) {
        // The indexes follow allColumns: 0 _id, 1 type, 2 subtype, 3 model, 4 hardwareRevision, 5
        // imageUrl, 6 deviceId.
        NPT_Device device = new NPT_Device();
        device.setId(cursor.getLong(0));
        device.setType(cursor.getString(1));
        device.setSubtype(cursor.getString(2));
        device.setModel(cursor.getString(3));
        device.setHardwareRevision(cursor.getString(4));
        device.setImageUrl(cursor.getString(5));
        device.setDeviceId(cursor.getString(6));
        return device;
    }
}
