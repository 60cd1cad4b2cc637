/*
 * Maps one MotorStateTable row to a motor state name. It hands TranslationObject the stored name
 * through getDefaultTranslation and a string resource id found by TranslationHelper.
 */
package com.zenlenex.feconnect.bt.database.objects;

import android.content.Context;

import com.zenlenex.feconnect.bt.utils.TranslationHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Name of a motor state code, as recorded in the fault and start logs, per device type.
 */
@DatabaseTable(tableName = "MotorStateTable")
public class MotorStateTable extends TranslationObject implements Serializable {

    public static final String COL_ID = "ID";
    public static final String COL_MOTOR_STATE = "MotorState";
    public static final String COL_DEVICE_TYPE = "DeviceType";

    /**
     * The primary key is a double, so a lookup has to match it with a double value, e.g. 3.0 for
     * code 3.
     */
    @DatabaseField(columnName = COL_ID, id = true)
    private double id;

    @DatabaseField(columnName = COL_MOTOR_STATE)
    private String motorState;

    @DatabaseField(columnName = COL_DEVICE_TYPE)
    private String deviceType;

    public double getId() {
        return id;
    }

    public String getMotorState() {
        return motorState;
    }

    @Override
    String getDefaultTranslation() {
        return motorState;
    }

    /**
     * The whole row is passed to TranslationHelper, so the lookup can use the name and the device
     * type as well as the id.
     */
    @Override
    int findResourceId(Context context) {
        return TranslationHelper.getMotorStateResourceId(this, context);
    }
}
