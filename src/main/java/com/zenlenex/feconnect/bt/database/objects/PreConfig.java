/*
 * Maps a row of PreConfig: a preset value for one Field, referenced by Address, under a saved name
 * for a given device type. The value is always stored as a float, and valueType is kept beside it
 * as text that is not checked here. The class holds no logic, and ORMLite fills it from the
 * annotations.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "PreConfig")
public class PreConfig implements Serializable
{
    public static final String COL_ADDRESS = "Address";
    public static final String COL_DEVICE_TYPE = "DeviceType";
    public static final String COL_VALUE = "Value";
    public static final String COL_SAVED_NAME = "SavedName";
    public static final String COL_VALUE_TYPE = "ValueType";

    /**
     * Only the Field's Address value is written into this row; the Field object itself is not
     * saved along with it.
     */
    @DatabaseField(foreign=true, columnName=COL_ADDRESS, foreignColumnName="Address")
    private Field field;

    @DatabaseField(columnName=COL_DEVICE_TYPE)
    private String deviceType;

    /**
     * A float column, so a new object reads 0 until it is set.
     */
    @DatabaseField(columnName=COL_VALUE)
    private float value;

    @DatabaseField(columnName=COL_SAVED_NAME)
    private String savedName;

    @DatabaseField(columnName=COL_VALUE_TYPE)
    private String valueType;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getSavedName() {
        return savedName;
    }

    public void setSavedName(String savedName) {
        this.savedName = savedName;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
