/*
 * Maps one SystemState row to a system state name. It supplies TranslationObject with the stored
 * name through getDefaultTranslation and a resource id that TranslationHelper finds from the row.
 */
package com.zenlenex.feconnect.bt.database.objects;

import android.content.Context;

import com.zenlenex.feconnect.bt.utils.TranslationHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Name of a system state code, as recorded in the start log, per device type.
 */
@DatabaseTable(tableName = "SystemState")
public class SystemState extends TranslationObject implements Serializable {

    public static final String COL_ID = "ID";
    public static final String COL_STATE = "State";
    public static final String COL_DEVICE_TYPE = "DeviceType";

    /**
     * A double primary key, so a query has to match it with a double value, e.g. 2.0 for code 2.
     */
    @DatabaseField(columnName = COL_ID, id = true)
    private double id;

    @DatabaseField(columnName = COL_STATE)
    private String state;

    @DatabaseField(columnName = COL_DEVICE_TYPE)
    private String deviceType;

    public double getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    @Override
    String getDefaultTranslation() {
        return state;
    }

    /**
     * The whole row goes to TranslationHelper, so more than the id can decide which resource is
     * used.
     */
    @Override
    int findResourceId(Context context) {
        return TranslationHelper.getSystemStateResourceId(this, context);
    }
}
