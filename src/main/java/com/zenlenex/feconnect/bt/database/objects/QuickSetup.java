/*
 * Lists the Fields that belong to a quick setup for a device type. Each row references one Field
 * by Address and carries an int sortOrder that gives its place.
 */
package com.zenlenex.feconnect.bt.database.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "QuickSetup")
public class QuickSetup implements Serializable
{
    public static final String COL_ADDRESS = "Address";
    public static final String COL_DEVICETYPE = "DeviceType";
    public static final String COL_SORTORDER = "SortOrder";

    @DatabaseField(foreign=true, columnName=COL_ADDRESS, foreignColumnName="Address")
    private Field field;

    @DatabaseField(columnName=COL_DEVICETYPE)
    private String deviceType;

    /**
     * Nothing here sorts, so the order holds only if the query orders by COL_SORTORDER. Rows with
     * equal values are left in whatever order the database returns.
     */
    @DatabaseField(columnName=COL_SORTORDER)
    private int sortOrder;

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

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
