/*
 * ORMLite entity for FaultTable, holding a fault text for each numeric id and device type. As a
 * TranslationObject, the fault text is its default text and TranslationHelper provides the
 * resource id.
 */
package com.zenlenex.feconnect.bt.database.objects;

import android.content.Context;

import com.zenlenex.feconnect.bt.utils.TranslationHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "FaultTable")
public class FaultTable extends TranslationObject implements Serializable {

    public static final String COL_ID = "ID";
    public static final String COL_DEVICE_TYPE = "DeviceType";
    public static final String COL_FAULT = "Fault";

    /**
     * Primary key held as a double, so id lookups through a DAO use a Double key.
     */
    @DatabaseField(columnName = COL_ID, id = true)
    private double id;

    @DatabaseField(columnName = COL_FAULT)
    private String fault;

    @DatabaseField(columnName = COL_DEVICE_TYPE)
    private String deviceType;

    public double getId() {
        return id;
    }

    /**
     * Accepts an int, which widens to double. For example, setId(7) stores 7.0, and getId returns
     * 7.0.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getFault() {
        return fault;
    }

    public void setFault(String fault) {
        this.fault = fault;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * The raw fault text is returned as the default translation.
     */
    @Override
    String getDefaultTranslation() {
        return fault;
    }

    /**
     * Resource lookup is handed to TranslationHelper with this instance and the context.
     */
    @Override
    int findResourceId(Context context) {
        return TranslationHelper.getFaultResourceId(this, context);
    }
}
