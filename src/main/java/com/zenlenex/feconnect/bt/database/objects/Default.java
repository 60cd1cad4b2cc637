/*
 * ORMLite entity for the Defaults table, giving a float default value for a Field under a device
 * type string. The Field is joined by its Address. The table declares no id column, so rows are
 * read through queries rather than by id.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Default value of a field for a device type.
 */
@DatabaseTable(tableName = "Defaults")
public class Default implements Serializable {

    public static final String COL_ADDRESS = "Address";
    public static final String COL_DEVICE_TYPE = "DeviceType";
    public static final String COL_VALUE = "Value";

    /**
     * References Field through Address, which is Field's id column.
     */
    @DatabaseField(columnName = COL_ADDRESS, foreign = true, foreignColumnName = Field.COL_ADDRESS)
    private Field field;

    @DatabaseField(columnName = Default.COL_DEVICE_TYPE)
    private String deviceType;

    /**
     * Held as a float, so a stored whole number reads back as, for example, 5.0f.
     */
    @DatabaseField(columnName = COL_VALUE)
    private float value;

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
}
