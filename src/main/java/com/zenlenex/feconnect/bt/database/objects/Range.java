/*
 * Maps a row of the Range table, giving a float minimum and maximum and an enumeration string for
 * a device type, keyed by an int ID. It is a data holder only: no method compares or checks the
 * bounds, so callers apply them.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "Range")
public class Range implements Serializable
{
    public static final String COL_ID = "ID";
    public static final String COL_MIN_RANGE = "Min_Range";
    public static final String COL_MAX_RANGE = "Max_Range";
    public static final String COL_ENUM = "Enum";
    public static final String COL_DEVICETYPE = "DeviceType";

    /**
     * Marked as the id but not generated, so the ID must be set before create. It is also the key
     * used by lookups such as queryForId.
     */
    @DatabaseField(columnName=COL_ID, id=true)
    private int id;

    /**
     * Nothing keeps minRange at or below maxRange, and both read 0 on a new object.
     */
    @DatabaseField(columnName=COL_MIN_RANGE)
    private float minRange;

    @DatabaseField(columnName=COL_MAX_RANGE)
    private float maxRange;

    @DatabaseField(columnName=COL_ENUM)
    private String enumeration;

    @DatabaseField(columnName=COL_DEVICETYPE)
    private String deviceType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getMinRange() {
        return minRange;
    }

    public void setMinRange(float minRange) {
        this.minRange = minRange;
    }

    public float getMaxRange() {
        return maxRange;
    }

    public void setMaxRange(float maxRange) {
        this.maxRange = maxRange;
    }

    public String getEnumeration() {
        return enumeration;
    }

    public void setEnumeration(String enumeration) {
        this.enumeration = enumeration;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
