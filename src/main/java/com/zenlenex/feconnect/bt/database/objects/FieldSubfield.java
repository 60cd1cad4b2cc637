/*
 * Maps a row of the AddressField table that links a parent Field to a child Field, each referenced
 * through its Address column, with an int position and a device type string. It holds no logic and
 * is read and written by ORMLite.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "AddressField")
public class FieldSubfield implements Serializable
{
    public static final String COL_ADDRESS = "Address";
    public static final String COL_SUBFIELD = "SubField";
    public static final String COL_POSITION = "Position";
    public static final String COL_DEVICE_TYPE = "DeviceType";

    @DatabaseField(foreign=true, columnName=COL_ADDRESS, foreignColumnName="Address")
    private Field field;
    /**
     * Both foreign columns point at the same Field table, so one row is a parent-to-child edge,
     * with the parent in Address and the child in SubField.
     */
    @DatabaseField(foreign=true, columnName=COL_SUBFIELD, foreignColumnName="Address")
    private Field subfield;

    /**
     * A plain int; nothing here sorts, so ordering children by it is left to the query.
     */
    @DatabaseField(columnName=COL_POSITION)
    private int position;

    @DatabaseField(columnName=COL_DEVICE_TYPE)
    private String deviceType;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public Field getSubfield() {
        return subfield;
    }

    public void setSubfield(Field subfield) {
        this.subfield = subfield;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
