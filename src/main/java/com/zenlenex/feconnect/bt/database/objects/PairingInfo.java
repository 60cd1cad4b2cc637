/*
 * Stores one pairing record per row: a name, a device type and device name, an encryption key
 * string and the time of the last connection. The database assigns the id, while the online flag
 * lives only in memory and is set by callers at runtime.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "PairingInfo")
public class PairingInfo implements Serializable {

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_DEVICE_TYPE = "device_type";
    public static final String COL_DEVICE_NAME = "device_name";
    public static final String COL_ENCRYPTION_KEY = "encryption_key";
    public static final String COL_LAST_CONNECTED_DATE = "last_connected_date";

    /**
     * With generatedId, the database picks the value on create and ORMLite writes it back into
     * this field. A new object reads 0 until then.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = COL_NAME)
    private String name;

    /**
     * The Java initializer gives new objects this value before they are saved, and defaultValue
     * gives the column the same default when the table is created.
     */
    @DatabaseField(columnName = COL_DEVICE_TYPE, defaultValue = "Metolius")
    private String deviceType = "Metolius";

    @DatabaseField(columnName = COL_DEVICE_NAME)
    private String deviceName;

    @DatabaseField(columnName = COL_ENCRYPTION_KEY)
    private String encryptionKey;

    @DatabaseField(columnName = COL_LAST_CONNECTED_DATE)
    private Date lastConnectedDate;

    /**
     * Not annotated, so it is never saved: each object loaded from the database starts offline
     * until setOnline is called. It is still part of Java serialization because it is not
     * transient.
     */
    private boolean mOnline = false;







    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public Date getLastConnectedDate() {
        return lastConnectedDate;
    }

    public void setLastConnectedDate(Date lastConnectedDate) {
        this.lastConnectedDate = lastConnectedDate;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean mOnline) {
        this.mOnline = mOnline;
    }
}
