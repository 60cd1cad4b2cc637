/*
 * ORMLite entity for the ActiveFields table. Each row pairs two Field rows through their Address
 * column, with an integer on/off value and a device type string. It declares no id column, so
 * ORMLite's id-based calls such as update or deleteById cannot be used on it.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Links a field to another field and the on/off value stored for that pair.
 */
@DatabaseTable(tableName = "ActiveFields")
public class ActiveField implements Serializable {
    public static final String COL_ADDRESS = "address";
    public static final String COL_ACTIVE_ADDRESS = "activeAddress";
    public static final String COL_DEVICE_TYPE = "DeviceType";
    public static final String COL_ON_OFF = "onoff";

    /**
     * Foreign key to the Field whose Address matches. Address is also Field's primary key.
     */
    @DatabaseField(columnName = COL_ADDRESS, foreign = true, foreignColumnName = Field.COL_ADDRESS)
    private Field field;

    /**
     * Second foreign key into the same Field Address column, naming the partner field of this
     * pair.
     */
    @DatabaseField(columnName = COL_ACTIVE_ADDRESS, foreign = true, foreignColumnName = Field.COL_ADDRESS)
    private Field activeField;

    /**
     * Stored as an int in the onoff column. Nothing here limits the values it may take.
     */
    @DatabaseField(columnName = ActiveField.COL_ON_OFF)
    private int activeValue;

    @DatabaseField(columnName = ActiveField.COL_DEVICE_TYPE)
    private String deviceType;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public Field getActiveField() {
        return activeField;
    }

    public void setActiveField(Field activeField) {
        this.activeField = activeField;
    }

    public int getActiveValue() {
        return activeValue;
    }

    public void setActiveValue(int activeValue) {
        this.activeValue = activeValue;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
