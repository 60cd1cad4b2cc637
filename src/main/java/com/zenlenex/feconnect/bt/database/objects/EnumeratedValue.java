/*
 * ORMLite entity for EnumeratedValues, mapping a float value of a Field, joined by its Address, to
 * an enumerator label under a device type. It has no id column. Field loads these rows eagerly
 * into its enumeratedValues collection, so each loaded Field carries its own labelled values. As a
 * TranslationObject, the label is its default text and TranslationHelper looks up the resource id.
 */
package com.zenlenex.feconnect.bt.database.objects;

import android.content.Context;

import com.zenlenex.feconnect.bt.utils.TranslationHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "EnumeratedValues")
public class EnumeratedValue extends TranslationObject implements Serializable {

    public static final String COL_ADDRESS = "Address";
    public static final String COL_DEVICE_TYPE = "DeviceType";
    public static final String COL_VALUE = "Value";
    public static final String COL_ENUM = "EnumeratedValue";

    /**
     * Foreign key back to Field's Address. Field's enumeratedValues collection is filled by
     * following this column.
     */
    @DatabaseField(columnName = COL_ADDRESS, foreign = true, foreignColumnName = Field.COL_ADDRESS)
    private Field field;

    @DatabaseField(columnName = EnumeratedValue.COL_DEVICE_TYPE)
    private String deviceType;

    /**
     * The value the label stands for, stored as a float. A reading of 2 equals a stored 2.0f under
     * numeric comparison.
     */
    @DatabaseField(columnName = COL_VALUE)
    private float value;

    @DatabaseField(columnName = COL_ENUM)
    private String enumerator;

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

    public String getEnumerator() {
        return enumerator;
    }

    public void setEnumerator(String enumerator) {
        this.enumerator = enumerator;
    }

    /**
     * The enumerator label itself is the default, untranslated text.
     */
    @Override
    String getDefaultTranslation() {
        return enumerator;
    }

    /**
     * Resource lookup is handed to TranslationHelper with this instance and the context.
     */
    @Override
    int findResourceId(Context context) {
        return TranslationHelper.getEnumeratedValueResourceId(this, context);
    }
}
